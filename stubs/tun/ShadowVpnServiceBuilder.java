// Stand-in for the TUN device, which Robolectric can't make (VpnService.Builder.addAddress throws
// there and nothing shadows establish): a Robolectric shadow of VpnService.Builder, registered in
// src/test/resources/robolectric.properties. It records the settings, refuses packages that aren't
// installed as Android does, and establish hands back the descriptor of a plain file.
package tun;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    private static ShadowVpnServiceBuilder lastEstablished;
    private static ParcelFileDescriptor tun;

    @RealObject private VpnService.Builder builder;
    private VpnService service;
    public String session;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> disallowedApplications = new ArrayList<>();

    /** The builder whose establish last handed out a TUN, or null. */
    public static ShadowVpnServiceBuilder getLastEstablished() {
        return lastEstablished;
    }

    @Resetter
    public static void reset() {
        lastEstablished = null;
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException ignored) {
                // already closed with its test
            }
            tun = null;
        }
    }

    @Implementation
    protected void __constructor__(VpnService service) {
        this.service = service;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Unlike Android, which throws IllegalArgumentException for a malformed address or an
        // out-of-range prefix length, this stub records any pair unchecked.
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        service.getPackageManager().getApplicationInfo(packageName, 0);
        disallowedApplications.add(packageName);
        return builder;
    }

    /** Like Android, null while the app isn't prepared (VPN consent not given). */
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (VpnService.prepare(service) != null) {
            return null;
        }
        lastEstablished = this;
        // A new interface replaces the previous one, as on Android.
        if (tun != null) {
            tun.close();
        }
        tun = ParcelFileDescriptor.open(new File(service.getCacheDir(), "tun"), ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        // The platform's detachFd needs Android's own FileDescriptor; this one hands on the number.
        return new ParcelFileDescriptor(tun) {
            // Unlike Android, where detachFd gives ownership of the descriptor to the caller and
            // leaves this object without one, this override only returns the number and the
            // descriptor stays attached.
            @Override
            public int detachFd() {
                return getFd();
            }
        };
    }
}
