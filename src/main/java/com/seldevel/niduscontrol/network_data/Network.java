/*
 * Holds one device's network settings: the DHCP flag, IP, mask, gateway, two DNS servers and the
 * HTTP port, all read-only after construction. The no-argument constructor fills every field with
 * a marker, "error" for strings and -1 for numbers, so a failed read can be told apart from real
 * data. The other constructor stores whatever it is given. toString prints all settings as an
 * indented block for logging.
 */
package com.seldevel.niduscontrol.network_data;

public class Network
{

    /**
     * Port range bounds, fixed at 1 and 65535 by both constructors.
     */
    private final int httpPortMin, httpPortMax;


    private int useDHCP;
    private String ip;
    private String mask;
    private String gateway;
    private String dns1;
    private String dns2;
    private int httpPort;

    public Network()
    {
        httpPortMin = 1;
        httpPortMax = 65535;

        // -1 and "error" mark fields that hold no real setting.
        useDHCP=-1;
        ip = "error";
        mask="error";
        gateway="error";
        dns1="error";
        dns2="error";
        httpPort=-1;
    }

    public Network(int useDHCP,
            String ip,
            String mask,
            String gateway,
            String dns1,
            String dns2,
            int httpPort)
    {
        httpPortMin = 1;
        httpPortMax = 65535;

        // Values are stored as given and nothing is checked, so a port outside
        // httpPortMin..httpPortMax or a null string is kept.
        this.useDHCP = useDHCP;
        this.ip = ip;
        this.mask = mask;
        this.gateway = gateway;
        this.dns1 = dns1;
        this.dns2 = dns2;
        this.httpPort = httpPort;
    }

    @Override
    public String toString()
    {
        // Each setting goes on its own tab-indented line under a heading; a null string prints as
        // "null".
        String ret = "\n \t\t\t---NETWORK---"
                + "\n"+" \t\t UseDHCP : "+useDHCP
                + "\n"+" \t\t IP : "+ip
                + "\n"+" \t\t Mask : "+mask
                + "\n"+" \t\t Gateway : "+gateway
                + "\n"+" \t\t DNS1 : "+dns1
                + "\n"+" \t\t DNS2 : "+dns2
                + "\n"+" \t\t HTTP Port : "+httpPort;

        return ret;
    }

    /**
     * 0 = fix ip ; 1 = use DHCP
     *
     * @return 0 or 1
     */
    public int getUseDHCP()
    {
        return useDHCP;
    }

    public String getMask()
    {
        return mask;
    }

    public String getGateway()
    {
        return gateway;
    }

    public String getIp()
    {
        return ip;
    }

    public String getDns2()
    {
        return dns2;
    }

    public String getDns1()
    {
        return dns1;
    }

    public int getHttpPort()
    {
        return httpPort;
    }
}
