/*
 * Holds four optional string identifiers that can travel between Android components as a Parcel,
 * be serialized by Java, or be mapped to JSON by Gson. writeToParcel and Creator.createFromParcel
 * move the fields in one fixed order, so the two must change together. The no-argument constructor
 * routes through the default-mask constructor to start every field as an empty string rather than
 * null.
 */
package ma.iam.xpi.wallet.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class XNote implements Parcelable, Serializable {
   private String cnss;
   private String ice;

    /**
     * Gson reads and writes this field under the JSON key "if", not under the field name.
     */
    @SerializedName("if")
    private String identityFiscal;
   private String tp;
   /**
    * Android uses this creator to rebuild instances written by writeToParcel.
    */
   public static final Parcelable.Creator CREATOR = new Creator();

   @Override
   public int describeContents() {
      return 0;
   }

   public XNote(String cnss, String ice, String identityFiscal, String tp) {
      this.cnss = cnss;
      this.ice = ice;
      this.identityFiscal = identityFiscal;
      this.tp = tp;
   }


   public final String getCnss() {
      return cnss;
   }

   public final String getIce() {
      return ice;
   }

   public final String getIdentityFiscal() {
      return identityFiscal;
   }

   public final String getTp() {
      return tp;
   }

   public final void setCnss( String cnss) {
      this.cnss = cnss;
   }

   public final void setIce( String ice) {
      this.ice = ice;
   }

   public final void setIdentityFiscal( String identityFiscal) {
      this.identityFiscal = identityFiscal;
   }

   public final void setTp( String tp) {
      this.tp = tp;
   }

      @Override
      public void writeToParcel( Parcel parcel,  int flags) {
          Intrinsics.checkParameterIsNotNull(parcel, "parcel");
         // Order cnss, ice, identityFiscal, tp must match the reads in Creator; reordering only
         // one side would shift values into the wrong fields.
         parcel.writeString(cnss);
         parcel.writeString(ice);
         parcel.writeString(this.identityFiscal);
         parcel.writeString(tp);
      }

       // Each set bit in defaultMask replaces the matching argument with an empty string
       public XNote(String cnss,  String ice,  String identityFiscal,  String tp, int defaultMask, DefaultConstructorMarker marker) {
            this((defaultMask & 1) != 0 ? "" : cnss, (defaultMask & 2) != 0 ? "" : ice, (defaultMask & 4) != 0 ? "" : identityFiscal, (defaultMask & 8) != 0 ? "" : tp);
         }

   public XNote() {
      // Mask 15 is 1|2|4|8, so all four bits are set and every null argument is replaced by "".
      this((String)null, (String)null, (String)null, (String)null, 15, (DefaultConstructorMarker)null);
   }

   public static final class Creator implements Parcelable.Creator {
         @Override
         public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Java evaluates these arguments left to right, so the four reads come back in the
            // same order they were written.
            return new XNote(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
         }

         @Override
         public final Object[] newArray(int size) {
            return new XNote[size];
         }
   }
}
