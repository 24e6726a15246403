/* Stand-in for the device's SIP stack (android.net.sip, absent from Robolectric's Android): a SIP account and its URI. */
package android.net.sip;

import java.text.ParseException;

public class SipProfile {
    private String userName;
    private String domain;
    private String password = "";
    private int port = 5060;
    private String protocol = "UDP";
    private String displayName;

    public static class Builder {
        private final SipProfile profile = new SipProfile();

        /**
         * A null username or domain gives ParseException in this stub, unlike Android, which
         * throws NullPointerException.
         */
        public Builder(String username, String serverDomain) throws ParseException {
            if (username == null || !username.matches("[^\\s@:;]+")) {
                throw new ParseException("invalid username: " + username, 0);
            }
            if (serverDomain == null || !serverDomain.matches("[^\\s@:;]+")) {
                throw new ParseException("invalid domain: " + serverDomain, 0);
            }
            profile.userName = username;
            profile.domain = serverDomain;
        }

        public Builder setPassword(String password) {
            profile.password = password;
            return this;
        }

        public Builder setPort(int port) {
            if (port < 1 || port > 65535) {
                throw new IllegalArgumentException("incorrect port number: " + port);
            }
            profile.port = port;
            return this;
        }

        public Builder setProtocol(String protocol) {
            protocol = protocol.toUpperCase();
            if (!protocol.equals("UDP") && !protocol.equals("TCP")) {
                throw new IllegalArgumentException("unsupported protocol: " + protocol);
            }
            profile.protocol = protocol;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            profile.displayName = displayName;
            return this;
        }

        public SipProfile build() {
            return profile;
        }
    }

    public String getUriString() {
        return "sip:" + userName + "@" + domain + (port == 5060 ? "" : ":" + port)
                + (protocol.equals("UDP") ? "" : ";transport=" + protocol.toLowerCase());
    }

    public String getUserName() {
        return userName;
    }

    public String getSipDomain() {
        return domain;
    }

    public String getDisplayName() {
        return displayName;
    }
}
