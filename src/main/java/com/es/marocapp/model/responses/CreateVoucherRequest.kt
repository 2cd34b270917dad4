/*
 * Holds the fields of a voucher creation request, which Gson reads and writes under the JSON key
 * named in each SerializedName annotation.
 */
package com.es.marocapp.model.responses

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and mutable, so an instance built with no arguments has empty strings
 * and sendNotification set to false; amount travels as a string, not a number.
 */
data class CreateVoucherRequest (
        @SerializedName("context")           var context: String?                 = "",
        @SerializedName("sendingFri")        var sendingFri: String?              = "",
        @SerializedName("receiverFirstName") var receiverFirstName: String?       = "",
        @SerializedName("receiverSurName")   var receiverSurName: String?         = "",
        @SerializedName("receiver")          var receiver: String?                = "",
        @SerializedName("amount")            var amount: String?                  = "",
        @SerializedName("message")           var message: String?                 = "",
        @SerializedName("referenceNo")       var referenceNo: String?             = "",
        @SerializedName("sendNotification")  var sendNotification: Boolean?       = false
)
