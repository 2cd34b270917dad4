/*
 * Holds one user's profile as nine immutable strings, exposed only through getters. The
 * constructor is the only place values are set, and it throws if any argument is null, so every
 * getter returns a non-null value. Nothing in the class changes after construction.
 */
package ma.iam.xpi.wallet.model;

import kotlin.jvm.internal.Intrinsics;

public final class XUser {
      private final String name;
private final String phoneNumber;
private final String password;
private final String firstName;
private final String email;
private final String dateBirthday;
private final String address;
private final String gender;
private final String idNumber;

public final String getPhoneNumber() {
   return phoneNumber;
}

public final String getPassword() {
   return password;
}

   public final String getName() {
      return name;
   }


public final String getFirstName() {
   return firstName;
}

public final String getEmail() {
   return email;
}

public final String getDateBirthday() {
   return dateBirthday;
}

public final String getAddress() {
   return address;
}

public final String getGender() {
   return gender;
}

public final String getIdNumber() {
   return idNumber;
}

   /**
    * Parameter order (phoneNumber, password, email, name, firstName, dateBirthday, idNumber,
    * gender, address) differs from the field declaration order, so positional callers must follow
    * this signature to avoid swapping same-typed values.
    */
   public XUser(String phoneNumber, String password,  String email, String name, String firstName, String dateBirthday, String idNumber, String gender, String address) {
      super();
      Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
      Intrinsics.checkParameterIsNotNull(password, "password");
      Intrinsics.checkParameterIsNotNull(email, "email");
      Intrinsics.checkParameterIsNotNull(name, "name");
      Intrinsics.checkParameterIsNotNull(firstName, "firstName");
      Intrinsics.checkParameterIsNotNull(dateBirthday, "dateBirthday");
      Intrinsics.checkParameterIsNotNull(idNumber, "idNumber");
      Intrinsics.checkParameterIsNotNull(gender, "gender");
      Intrinsics.checkParameterIsNotNull(address, "address");
      this.phoneNumber = phoneNumber;
      this.password = password;
      this.email = email;
        this.name = name;
      this.firstName = firstName;
      this.dateBirthday = dateBirthday;
      this.idNumber = idNumber;
      this.gender = gender;
      this.address = address;
   }
}
