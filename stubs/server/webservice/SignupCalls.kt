/* Part of the web service replacement (see WebService.kt): sign up, OTPs and password reset. */
package webservice

import java.security.SecureRandom
import java.util.UUID

object SignupCalls {
    private val random = SecureRandom()

    fun register(calls: MutableMap<String, (Request) -> Any?>) {
        calls["RegistrationMobileVerification"] = ::registrationMobileVerification
        calls["MobileVerification_Get_UserID"] = ::mobileVerificationGetUserId
        calls["SendOTP"] = ::sendOtp
        calls["Registration"] = ::registration
        calls["ResetPassword"] = ::resetPassword
    }

    private fun user(mobile: String): Row? = WebService.rows("users", "Mobile" to mobile.trim()).firstOrNull()

    private fun msg(status: Boolean, msg: String) =
        mapOf("status" to if (status) "1" else "0", "message" to if (status) "Success" else msg, "data" to mapOf("msg" to msg))

    /** Sign up may go on only for a number that has no account yet. */
    private fun registrationMobileVerification(r: Request): Any =
        if (user(r["Mobile"]) != null) msg(false, "Mobile number already registered")
        else msg(true, "Mobile number available")

    /** Forgot password: the account's user id for a registered number. */
    private fun mobileVerificationGetUserId(r: Request): Any {
        val user = user(r["Mobile"]) ?: return msg(false, "Mobile number not registered")
        return msg(true, WebService.str(user["UserID"]))
    }

    /**
     * Makes a new 4-digit code for the number (type 1: sign up, for a new number; type 2: password reset, for a
     * registered one) and "sends" it: the SMS is kept in the otps table, one row per number and type, as a
     * gateway would deliver it. As the app expects, the answer carries the code too (data.msg).
     */
    private fun sendOtp(r: Request): Any {
        val mobile = r["mobile"].trim()
        val type = r["type"]
        if (!mobile.matches(Regex("\\d{10}")) || type !in listOf("1", "2")) return msg(false, "Invalid request")
        if (type == "1" && user(mobile) != null) return msg(false, "Mobile number already registered")
        if (type == "2" && user(mobile) == null) return msg(false, "Mobile number not registered")
        val otp = "%04d".format(random.nextInt(10000))
        val otps = WebService.table("otps")
        otps.removeIf { it["Mobile"] == mobile && it["Type"] == type }
        otps.add(mutableMapOf("Mobile" to mobile, "Type" to type, "OTP" to otp,
            "Message" to "$otp is your Multi Institute verification code", "SentAt" to System.currentTimeMillis()))
        return mapOf("status" to "1", "message" to "OTP Sent", "data" to mapOf("msg" to otp))
    }

    /** Creates a student account for a number that has none; data is the new user id. */
    private fun registration(r: Request): Any {
        val mobile = r["Mobile"].trim()
        fun refuse(message: String) = mapOf("status" to "0", "message" to message, "data" to null)
        if (!mobile.matches(Regex("\\d{10}"))) return refuse("Invalid Mobile")
        if (r["FirstName"].isBlank() || r["LastName"].isBlank() || r["Password"].isEmpty()) return refuse("Missing Details")
        if (user(mobile) != null) return refuse("Mobile number already registered")
        val id = WebService.nextId("users", "UserID")
        WebService.table("users").add(mutableMapOf(
            "UserID" to id, "Mobile" to mobile, "Password" to r["Password"], "UserType" to "1",
            "Name" to "${r["FirstName"].trim()} ${r["LastName"].trim()}", "FirstName" to r["FirstName"].trim(),
            "LastName" to r["LastName"].trim(), "Email" to r["Email"].trim(), "Photo" to "", "Gender" to r["Gender"],
            "Address" to r["Address"], "UserGuid" to UUID.randomUUID().toString()))
        return mapOf("status" to "1", "message" to "Registration Successfully", "data" to id)
    }

    /** Sets the new password that Login then checks. */
    private fun resetPassword(r: Request): Any {
        val user = WebService.rows("users", "UserID" to r["UserID"]).firstOrNull() ?: return msg(false, "User not found")
        if (r["newpassword"].isEmpty()) return msg(false, "Enter Password")
        user["Password"] = r["newpassword"]
        return msg(true, "Password Changed Successfully")
    }
}
