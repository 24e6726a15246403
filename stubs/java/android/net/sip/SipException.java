/* Stand-in for the device's SIP stack (android.net.sip, absent from Robolectric's Android): its exception. */
package android.net.sip;

public class SipException extends Exception {
    public SipException(String message) {
        super(message);
    }
}
