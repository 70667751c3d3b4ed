// Stand-in for the Hyphenate chat SDK's EMLocationMessageBody (com.hyphenate.chat): a place sent in a chat
// (as the chat kit's location entry sends it); it reads as its address.
package com.hyphenate.chat;

public class EMLocationMessageBody extends EMMessageBody {
    private final double latitude;
    private final double longitude;
    private final String address;

    public EMLocationMessageBody(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return address;
    }
}
