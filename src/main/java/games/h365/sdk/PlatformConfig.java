/*
 * Holds the game's identity on the platform, fixed at construction. In the tests the merchant and
 * service IDs appear in the login address, and the hide-logo flag appears as hideLogo. The channel
 * appears as utm_source in both the address and the API sign-out payload.
 */
package games.h365.sdk;

public class PlatformConfig {
    private String platformName;
    private String merchantId;
    private String serviceId;
    private String channel;
    private boolean isHideLogo;

    public PlatformConfig(
            String platformName,
            String merchantId,
            String serviceId,
            String channel,
            boolean isHideLogo
    ) {
        this.platformName = platformName;
        this.merchantId = merchantId;
        this.serviceId = serviceId;
        this.channel = channel;
        this.isHideLogo = isHideLogo;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getChannel() {
        return channel;
    }

    public boolean getIsHideLogo() {
        return isHideLogo;
    }
}
