package com.zenronex.ikk.net.bus;

import java.util.ArrayList;

public class ServerAddress {
    private String host;
	private ArrayList<Integer> weights;
    /**
     * Static, so the rotation index is shared by every ServerAddress.
     */
    private static int rotation;

    public ServerAddress(String h, ArrayList<Integer> w) {
		this.setHost(h);
		this.setWeights(w);
    }
    public void setWeights(ArrayList<Integer> w) {
    	if (w == null || w.size() <= 0) {
            throw new IllegalArgumentException(
                "DNS SRV records weight must be a 16-bit unsiged integer (i.e. between 0-65535. Port was: " + w);
    	}
    	for (Integer i : w) {
    		if (i < 0 || i > 0xffff) {
                throw new IllegalArgumentException(
                    "DNS SRV records weight must be a 16-bit unsiged integer (i.e. between 0-65535. Port was: " + w);
    		}
		}
        this.weights = w;
    }
    public void setHost(String h) {
        if (h == null || h.trim().equals("")) {
            throw new IllegalArgumentException("FQDN is null");
        }
        // strip trailing period from host name
        if (h.charAt(h.length()-1) == '.') {
            this.host = h.substring(0, h.length()-1);
        }
        else {
            this.host = h;
        }
    }

    public String getHost() {
        return this.host;
    }
	public int nextWeight() {
		// Round-robin over the weights. For example, [80, 443] yields 80, 443, 80. CkppConnector
		// uses the result as the port.
		return this.weights.get(rotation++ % this.weights.size());
	}
    @Override
    public String toString() {
        return host + ":" + weights;
    }
    @Override
	public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ServerAddress))
        	return false;
        ServerAddress test = (ServerAddress) obj;
        if (!host.equals(test.host))
        	return false;
        // Compares one rotated weight from each side, and each nextWeight call advances the shared
        // rotation.
        return (nextWeight() == test.nextWeight());
    }
    @Override
	public int hashCode() {
        return ((host.hashCode() + 37) * 37 + nextWeight());
    }
}
