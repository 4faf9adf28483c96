// Stand-in for the parameter structs of the Go library `root` (gomobile gives each Go field a
// getter and a setter): only the fields that AccountRepository sets. UpdateAccountParam is the
// project's own generated proxy in src/main/java/root.
package root

class ClientParam {
    var clientId = ""
    var language = ""
    var device: DeviceParam? = null
    var appVersion = ""
    var sdkVersion = ""
    var timezone = ""
}

class DeviceParam {
    var os = ""
    var osVersion = ""
    var manufacturer = ""
    var model = ""
}

class RequestValidationTokenParam {
    var client: ClientParam? = null
    var email = ""
    var method = ""
}

class ConfigParam {
    var client: ClientParam? = null
    var vpnRegion = ""
}

class LoginParam {
    var client: ClientParam? = null
    var userName = ""
    var email = ""
    var password = ""
}

class CreateAccountParam {
    var client: ClientParam? = null
    var userName = ""
    var email = ""
    var mobile = ""
    var password = ""
}

class FeedbackParam {
    var clientId = ""
    var language = ""
    var os = ""
    var appVersion = ""
    var utcSent = ""
    var feedbackType = ""
    var description = ""
    var errorCode = ""
    var errorMessage = ""
    var email = ""
}
