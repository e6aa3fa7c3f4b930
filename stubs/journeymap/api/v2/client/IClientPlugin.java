// Stand-in for JourneyMap's IClientPlugin (not served by any registry): a plugin, given the client API when it attaches.
package journeymap.api.v2.client;

public interface IClientPlugin {
    /** Called once with the API the plugin then keeps. */
    void initialize(IClientAPI api);

    String getModId();
}
