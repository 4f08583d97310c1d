package unnamed;

/**
 * The site's host, and the hosts of the contact apps (WhatsApp, Telegram) whose links leave the WebView.
 */
public final class AppConfigConstants {
    public static final String[] allowedHosts = { "portal.boardgame.example" };
    public static final String[] externalAppHosts = { "wa.me", "whatsapp.com", "t.me", "telegram.me" };

    private AppConfigConstants() {
    }
}
