/* Part of the web service replacement (see WebService.kt): login and device tokens. */
package webservice

object AccountCalls {
    fun register(calls: MutableMap<String, (Request) -> Any?>) {
        calls["Login"] = ::login
        calls["DeviceToken_Insert"] = ::deviceTokenInsert
        calls["DeviceToken_Remove"] = ::deviceTokenRemove
    }

    /**
     * A user's login answer: the user, with the institute they last chose, else the first that accepted them
     * ("0" while none has).
     */
    fun loginData(user: Row): Map<String, Any?> {
        val ws = WebService
        val members = ws.rows("members", "UserID" to ws.str(user["UserID"]), "Status" to "Accepted")
        val member = members.firstOrNull { ws.str(it["Active"]) == "1" } ?: members.firstOrNull()
        val institute = member?.let { ws.rows("institutes", "InstituteID" to ws.str(it["InstituteID"])).firstOrNull() }
        return mapOf(
            "userid" to ws.str(user["UserID"]), "userida" to user["Mobile"], "userguid" to user["UserGuid"],
            "usertype" to ws.str(user["UserType"]), "name" to user["Name"], "firstname" to user["FirstName"],
            "lastname" to user["LastName"], "email" to user["Email"], "photo" to user["Photo"],
            "instituteid" to (institute?.let { ws.str(it["InstituteID"]) } ?: "0"),
            // Until an institute accepts the user, the service's own name and colours stand in for it.
            "institutename" to (institute?.get("Name") ?: "Multi Institute"), "instituteicon" to institute?.get("Logo"),
            "institutebgcolor" to (institute?.get("BgColor") ?: "1565C0"),
            "institutefontcolor" to (institute?.get("FontColor") ?: "FFFFFF")
        )
    }

    private fun login(r: Request): Any {
        val user = WebService.rows("users", "Mobile" to r["UserName"], "Password" to r["Password"]).firstOrNull()
            ?: return mapOf("status" to "0", "message" to "Invalid Username/Password")
        return mapOf("status" to "1", "message" to "Success", "data" to loginData(user))
    }

    private fun deviceTokenInsert(r: Request): Any {
        val tokens = WebService.table("deviceTokens")
        if (tokens.none { it["UserID"] == r["UserId"] && it["DeviceTokenID"] == r["DeviceTokenId"] }) {
            tokens.add(mutableMapOf("UserID" to r["UserId"], "DeviceTokenID" to r["DeviceTokenId"]))
        }
        return mapOf("status" to "1", "message" to "Success")
    }

    private fun deviceTokenRemove(r: Request): Any {
        val removed = WebService.table("deviceTokens")
            .removeIf { it["UserID"] == r["UserId"] && it["DeviceTokenID"] == r["DeviceTokenId"] }
        return mapOf("status" to if (removed) "1" else "0", "message" to if (removed) "Success" else "Not found")
    }
}
