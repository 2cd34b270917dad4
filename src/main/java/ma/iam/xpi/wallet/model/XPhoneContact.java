/*
 * Holds one phone contact with an optional image and a required name and number, whose non-null
 * state the constructor and the two matching setters enforce.
 */
package ma.iam.xpi.wallet.model;

import kotlin.jvm.internal.Intrinsics;

public final class XPhoneContact {
   /**
    * The only field that accepts null, both in the constructor and in its setter.
    */
   private String contactImage;
   private String contactName;
   private String contactNumber;

   public final String getContactImage() {
      return this.contactImage;
   }

   public final String getContactName() {
      return this.contactName;
   }

   public final String getContactNumber() {
      return this.contactNumber;
   }

   public final void setContactImage(String contactImage) {
      this.contactImage = contactImage;
   }

   public final void setContactName(String contactName) {
      // Throws on null, so contactName keeps the non-null guarantee given by the constructor.
      Intrinsics.checkParameterIsNotNull(contactName, "<set-?>");
      this.contactName = contactName;
   }

   public final void setContactNumber(String contactNumber) {
      Intrinsics.checkParameterIsNotNull(contactNumber, "<set-?>");
      this.contactNumber = contactNumber;
   }

   public XPhoneContact(String contactImage, String contactName, String contactNumber) {
      super();
      Intrinsics.checkParameterIsNotNull(contactName, "contactName");
      Intrinsics.checkParameterIsNotNull(contactNumber, "contactNumber");
      this.contactImage = contactImage;
      this.contactName = contactName;
      this.contactNumber = contactNumber;
   }
}
