/*
 * Exposes a parameter record whose six fields (client, validation token, user name, email, mobile,
 * password) live on the native side, with each getter and setter a native call acting on this
 * object's refnum. An instance either wraps a refnum passed in or gets a new one from __New, and
 * both constructors then register it through Seq.trackGoRef. Equality, hashing and toString read
 * every field through the native getters, so they reflect the native values at the moment of the
 * call.
 */
package root;

import go.Seq;

import java.util.Arrays;

public final class UpdateAccountParam implements Seq.Proxy {
    static {
        // Runs once when the class loads, before any native method of this class can be called.
        Root.touch();
    }

    /**
     * Handle of the native object that all native accessors here act on.
     */
    private final int refnum;

    public UpdateAccountParam(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (o == null || !(o instanceof UpdateAccountParam)) {
            return false;
        }
        UpdateAccountParam that = (UpdateAccountParam) o;
        // Fields are compared in a fixed order and the first mismatch returns false, so the later
        // native getters are then not called; Objects.equals counts two null fields as equal.
        final Object client = getClient();
        java.lang.Object _this = client;
        java.lang.Object that_obj = that.getClient();
        if (java.util.Objects.equals(_this, that_obj)) {
        } else {
            return false;
        }
        final Object validationToken = getValidationToken();
        _this = validationToken;
        that_obj = that.getValidationToken();
        if (java.util.Objects.equals(_this, that_obj)) {
        } else {
            return false;
        }
        final Object userName = getUserName();
        _this = userName;
        that_obj = that.getUserName();
        if (java.util.Objects.equals(_this, that_obj)) {
        } else {
            return false;
        }
        final Object email = getEmail();
        _this = email;
        that_obj = that.getEmail();
        if (java.util.Objects.equals(_this, that_obj)) {
        } else {
            return false;
        }
        final Object mobile = getMobile();
        _this = mobile;
        that_obj = that.getMobile();
        if (java.util.Objects.equals(_this, that_obj)) {
        } else {
            return false;
        }
        final Object password = getPassword();
        _this = password;
        that_obj = that.getPassword();
        if (java.util.Objects.equals(_this, that_obj)) {
        } else {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so objects that are equal get the same
        // hash.
        return Arrays.hashCode(new java.lang.Object[]{getClient(), getValidationToken(), getUserName(), getEmail(), getMobile(), getPassword(),});
    }

    @Override
    public final int incRefnum() {
        // Records one more reference to this handle with Seq before the number is returned.
        Seq.incGoRef(refnum, this);
        return (refnum);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Every field is followed by a comma, so the text ends like "Password:x,}".
        b.append("UpdateAccountParam").append("{");
        b.append("Client:").append(getClient()).append(",");
        b.append("ValidationToken:").append(getValidationToken()).append(",");
        b.append("UserName:").append(getUserName()).append(",");
        b.append("Email:").append(getEmail()).append(",");
        b.append("Mobile:").append(getMobile()).append(",");
        b.append("Password:").append(getPassword()).append(",");
        return b.append("}").toString();
    }

    public UpdateAccountParam() {
        // The refnum comes from the new native object that __New creates.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native ClientParam getClient();

    public final native void setClient(ClientParam v);

    public final native String getValidationToken();

    public final native void setValidationToken(String v);

    public final native String getUserName();

    public final native void setUserName(String v);

    public final native String getEmail();

    public final native void setEmail(String v);

    public final native String getMobile();

    public final native void setMobile(String v);

    public final native String getPassword();

    public final native void setPassword(String v);

}
