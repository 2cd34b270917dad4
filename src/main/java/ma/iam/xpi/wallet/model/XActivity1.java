package ma.iam.xpi.wallet.model;

import d.e.b.g_2;
import d.e.b.i;

/**
 * One wallet activity entry, with every field held as a string; getActivityType turns sign,
 * direction and transactionType into one of the int constants below.
 */
public final class XActivity1 {
   public static final int INCOMING_PULL_REQUEST = 0;
      public static final int OUTGOING_PULL_REQUEST = 1;
         public static final int INCOMING_REVERSAL_REQUEST = 2;
            public static final int OUTGOING_REVERSAL_REQUEST = 3;
               public static final int CREDIT_OPERATION = 4;
                  public static final int DEBIT_OPERATION = 5;
   public static final int ERROR = -1;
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
   private String Date;
   private String trxAmount;
   private String heading;
   private String transactionType;

   /**
    * Maps the entry to a type constant, checking sign first.
    */
   public final int getActivityType() {
      byte activityType;
      // Comparisons are exact string matches, so a lowercase "d" falls through to ERROR (-1)
      // rather than DEBIT_OPERATION.
      if (i.a(this.sign, (Object) "D")) {
         activityType = 5;
      } else if (i.a(this.sign, (Object) "C")) {
         activityType = 4;
      } else if (!i.a(this.sign, (Object) "T")) {
         activityType = -1;
      } else if (i.a(this.direction, (Object) "outgoing")) {
         // Outgoing with "M120003" gives 3 and with "M120002" gives 1.
         if (i.a(this.transactionType, (Object) "M120003")) {
            activityType = 3;
         } else {
            byte outgoingType;
            if (i.a(this.transactionType, (Object) "M120002")) {
               outgoingType = 1;
            } else {
               outgoingType = -1;
            }

            activityType = outgoingType;
         }
      } else {
         byte incomingType;
         if (i.a(this.direction, (Object) "incoming")) {
            if (i.a(this.transactionType, (Object) "M120003")) {
               incomingType = 2;
            } else if (i.a(this.transactionType, (Object) "M120002")) {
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
    * Arguments are in a different order from the fields: date comes first and sign and
    * transactionType come near the end. Callers must match this exact order.
    */
   public XActivity1(String date, String activityId, String heading, String trxAmount, String direction, String recipientAccountNumber, String recipientFullName, String recipientMobileNumber, String publicRecord_type, String senderAccountNumber, String senderFullName, String senderMobileNumber, String sign, String transactionType) {
      super();
      // The second argument of each check is the name that labels that parameter, so these strings
      // follow the parameter order and change if a parameter is renamed.
      i.b(date, "Date");
      i.b(activityId, "activityId");
      i.b(heading, "heading");
      i.b(trxAmount, "trxAmount");
      i.b(direction, "Direction");
      i.b(recipientAccountNumber, "recipientAccountNumber");
      i.b(recipientFullName, "recipientFullName");
      i.b(recipientMobileNumber, "recipientMobileNumber");
      i.b(publicRecord_type, "record_type");
      i.b(senderAccountNumber, "senderAccountNumber");
      i.b(senderFullName, "senderFullName");
      i.b(senderMobileNumber, "senderMobileNumber");
      i.b(sign, "sign");
      i.b(transactionType, "transactionType");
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

   public final void setActivityId( String activityId) {
         i.b(activityId, "<set-?>");
         this.activityId = activityId;
    }
   public final void setDate( String date) {
      i.b(date, "<set-?>");
      Date = date;
   }
   public final void setDirection( String direction) {
      i.b(direction, "<set-?>");
      this.direction = direction;
   }
   public final void setHeading( String heading) {
      i.b(heading, "<set-?>");
      this.heading = heading;
   }
   public final void setRecipientAccountNumber( String recipientAccountNumber) {
      i.b(recipientAccountNumber, "<set-?>");
      this.recipientAccountNumber = recipientAccountNumber;
   }
   public final void setRecipientFullName( String recipientFullName) {
      i.b(recipientFullName, "<set-?>");
      this.recipientFullName = recipientFullName;
   }
   public final void setRecipientMobileNumber( String recipientMobileNumber) {
      i.b(recipientMobileNumber, "<set-?>");
      this.recipientMobileNumber = recipientMobileNumber;
   }
   public final void setRecord_type( String recordType) {
      i.b(recordType, "<set-?>");
      publicRecord_type = recordType;
   }
   public final void setSenderAccountNumber( String senderAccountNumber) {
      i.b(senderAccountNumber, "<set-?>");
      this.senderAccountNumber = senderAccountNumber;
   }
   public final void setSenderFullName( String senderFullName) {
      i.b(senderFullName, "<set-?>");
      this.senderFullName = senderFullName;
   }
   public final void setSenderMobileNumber( String senderMobileNumber) {
      i.b(senderMobileNumber, "<set-?>");
      this.senderMobileNumber = senderMobileNumber;
   }
   public final void setSign( String sign) {
      i.b(sign, "<set-?>");
      this.sign = sign;
   }
   public final void setTransactionType( String transactionType) {
      i.b(transactionType, "<set-?>");
      this.transactionType = transactionType;
   }
   public final void setTrxAmount( String trxAmount) {
      i.b(trxAmount, "<set-?>");
      this.trxAmount = trxAmount;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(g_2 marker) {
         this();
      }
   }
}
