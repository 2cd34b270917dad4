/*
 * Holds one wallet activity record as plain strings and classifies it into an integer activity
 * type. getActivityType derives the type from sign first, then, only for sign "T", from direction
 * and transactionType, returning one of the constants declared at the top or ERROR. The
 * constructor and every setter reject null, so each field is non-null once the object exists. All
 * comparisons are exact, case-sensitive string matches.
 */
package ma.iam.xpi.wallet.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class XActivity1 {
   /**
    * Activity type codes returned by getActivityType; any combination it does not recognise yields
    * ERROR.
    */
   public static final int INCOMING_PULL_REQUEST = 0;
      public static final int OUTGOING_PULL_REQUEST = 1;
         public static final int INCOMING_REVERSAL_REQUEST = 2;
            public static final int OUTGOING_REVERSAL_REQUEST = 3;
               public static final int CREDIT_OPERATION = 4;
                  public static final int DEBIT_OPERATION = 5;
   public static final int ERROR = -1;
   /**
    * Empty holder with no members of its own.
    */
   public static final Companion Companion = new Companion(null);
   private String activityId;
   private String publicRecord_type;
   private String direction;
   private String senderFullName;
   private String senderAccountNumber;
   private String senderMobileNumber;
   private String recipientFullName;
   private String recipientAccountNumber;
   private String recipientMobileNumber;
   private String sign;
   /**
    * Backs getDate and setDate.
    */
   private String Date;
   private String trxAmount;
   private String heading;
   private String transactionType;

   /**
    * Traced cases: sign "D" gives 5, "C" gives 4, and any sign other than "D", "C" or "T" gives
    * -1. With sign "T", direction "outgoing" plus transactionType "M120003" gives 3 and "M120002"
    * gives 1; direction "incoming" plus "M120003" gives 2 and "M120002" gives 0. Any other
    * direction or transactionType under "T" gives -1. For example, sign "T", direction "incoming",
    * type "M120002" returns 0, INCOMING_PULL_REQUEST.
    */
   public final int getActivityType() {
      byte activityType;
      // Sign is tested first, so a "D" or "C" record is typed without looking at direction or
      // transactionType.
      if (Intrinsics.areEqual(this.sign, (Object) "D")) {
         activityType = 5;
      } else if (Intrinsics.areEqual(this.sign, (Object) "C")) {
         activityType = 4;
      } else if (!Intrinsics.areEqual(this.sign, (Object) "T")) {
         activityType = -1;
      } else if (Intrinsics.areEqual(this.direction, (Object) "outgoing")) {
         if (Intrinsics.areEqual(this.transactionType, (Object) "M120003")) {
            activityType = 3;
         } else {
            byte outgoingType;
            if (Intrinsics.areEqual(this.transactionType, (Object) "M120002")) {
               outgoingType = 1;
            } else {
               outgoingType = -1;
            }

            activityType = outgoingType;
         }
      } else {
         byte incomingType;
         if (Intrinsics.areEqual(this.direction, (Object) "incoming")) {
            if (Intrinsics.areEqual(this.transactionType, (Object) "M120003")) {
               incomingType = 2;
            } else if (Intrinsics.areEqual(this.transactionType, (Object) "M120002")) {
               incomingType = 0;
            } else {
               incomingType = -1;
            }

            activityType = incomingType;
         } else {
            activityType = -1;
         }
      }

      return activityType;
   }


   public final String getActivityId() {
      return activityId;
   }

   public final String getDate() {
      return Date;
   }

   public final String getDirection() {
      return direction;
   }

   public final String getHeading() {
      return heading;
   }

   public final String getRecipientAccountNumber() {
      return recipientAccountNumber;
   }

   public final String getRecipientFullName() {
      return recipientFullName;
   }

   public final String getRecipientMobileNumber() {
      return recipientMobileNumber;
   }

   /**
    * Returns the value stored in publicRecord_type.
    */
   public final String getRecord_type() {
      return publicRecord_type;
   }

   public final String getSenderAccountNumber() {
      return senderAccountNumber;
   }

   public final String getSenderFullName() {
      return senderFullName;
   }

   public final String getSenderMobileNumber() {
      return senderMobileNumber;
   }

   public final String getSign() {
      return sign;
   }

   public final String getTransactionType() {
      return transactionType;
   }

   public final String getTrxAmount() {
    return trxAmount;
   }

   /**
    * Arguments start with date, activityId, heading, trxAmount, direction, which differs from
    * field order, so positional callers must follow this signature; each of the fourteen arguments
    * throws if null.
    */
   public XActivity1(String date, String activityId, String heading, String trxAmount, String direction, String recipientAccountNumber, String recipientFullName, String recipientMobileNumber, String publicRecord_type, String senderAccountNumber, String senderFullName, String senderMobileNumber, String sign, String transactionType) {
      super();
      Intrinsics.checkParameterIsNotNull(date, "Date");
      Intrinsics.checkParameterIsNotNull(activityId, "activityId");
      Intrinsics.checkParameterIsNotNull(heading, "heading");
      Intrinsics.checkParameterIsNotNull(trxAmount, "trxAmount");
      Intrinsics.checkParameterIsNotNull(direction, "Direction");
      Intrinsics.checkParameterIsNotNull(recipientAccountNumber, "recipientAccountNumber");
      Intrinsics.checkParameterIsNotNull(recipientFullName, "recipientFullName");
      Intrinsics.checkParameterIsNotNull(recipientMobileNumber, "recipientMobileNumber");
      Intrinsics.checkParameterIsNotNull(publicRecord_type, "record_type");
      Intrinsics.checkParameterIsNotNull(senderAccountNumber, "senderAccountNumber");
      Intrinsics.checkParameterIsNotNull(senderFullName, "senderFullName");
      Intrinsics.checkParameterIsNotNull(senderMobileNumber, "senderMobileNumber");
      Intrinsics.checkParameterIsNotNull(sign, "sign");
      Intrinsics.checkParameterIsNotNull(transactionType, "transactionType");
      this.Date = date;
      this.activityId = activityId;
      this.heading = heading;
      this.trxAmount = trxAmount;
      this.direction = direction;
      this.recipientAccountNumber = recipientAccountNumber;
      this.recipientFullName = recipientFullName;
      this.recipientMobileNumber = recipientMobileNumber;
      this.publicRecord_type = publicRecord_type;
      this.senderAccountNumber = senderAccountNumber;
      this.senderFullName = senderFullName;
      this.senderMobileNumber = senderMobileNumber;
      this.sign = sign;
      this.transactionType = transactionType;
   }

   /**
    * Each setter below throws on null, keeping the non-null guarantee set up by the constructor.
    */
   public final void setActivityId( String activityId) {
         Intrinsics.checkParameterIsNotNull(activityId, "<set-?>");
         this.activityId = activityId;
    }
   public final void setDate( String date) {
      Intrinsics.checkParameterIsNotNull(date, "<set-?>");
      Date = date;
   }
   public final void setDirection( String direction) {
      Intrinsics.checkParameterIsNotNull(direction, "<set-?>");
      this.direction = direction;
   }
   public final void setHeading( String heading) {
      Intrinsics.checkParameterIsNotNull(heading, "<set-?>");
      this.heading = heading;
   }
   public final void setRecipientAccountNumber( String recipientAccountNumber) {
      Intrinsics.checkParameterIsNotNull(recipientAccountNumber, "<set-?>");
      this.recipientAccountNumber = recipientAccountNumber;
   }
   public final void setRecipientFullName( String recipientFullName) {
      Intrinsics.checkParameterIsNotNull(recipientFullName, "<set-?>");
      this.recipientFullName = recipientFullName;
   }
   public final void setRecipientMobileNumber( String recipientMobileNumber) {
      Intrinsics.checkParameterIsNotNull(recipientMobileNumber, "<set-?>");
      this.recipientMobileNumber = recipientMobileNumber;
   }
   public final void setRecord_type( String recordType) {
      Intrinsics.checkParameterIsNotNull(recordType, "<set-?>");
      publicRecord_type = recordType;
   }
   public final void setSenderAccountNumber( String senderAccountNumber) {
      Intrinsics.checkParameterIsNotNull(senderAccountNumber, "<set-?>");
      this.senderAccountNumber = senderAccountNumber;
   }
   public final void setSenderFullName( String senderFullName) {
      Intrinsics.checkParameterIsNotNull(senderFullName, "<set-?>");
      this.senderFullName = senderFullName;
   }
   public final void setSenderMobileNumber( String senderMobileNumber) {
      Intrinsics.checkParameterIsNotNull(senderMobileNumber, "<set-?>");
      this.senderMobileNumber = senderMobileNumber;
   }
   public final void setSign( String sign) {
      Intrinsics.checkParameterIsNotNull(sign, "<set-?>");
      this.sign = sign;
   }
   public final void setTransactionType( String transactionType) {
      Intrinsics.checkParameterIsNotNull(transactionType, "<set-?>");
      this.transactionType = transactionType;
   }
   public final void setTrxAmount( String trxAmount) {
      Intrinsics.checkParameterIsNotNull(trxAmount, "<set-?>");
      this.trxAmount = trxAmount;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
