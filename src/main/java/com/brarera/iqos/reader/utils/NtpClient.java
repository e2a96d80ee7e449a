/*
 * Gets a corrected wall-clock time from an NTP server with one UDP request. syncWithServer stamps
 * the request with the device clock and measures the round trip with the monotonic
 * elapsed-realtime clock. It reads the server's timestamps back from the same 48-byte buffer. It
 * then stores the corrected time together with the elapsed realtime at that moment, so the two
 * getters describe the same sync.
 */
package com.brarera.iqos.reader.utils;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {

    /**
     * Reads four bytes big-endian as an unsigned value, mapping each sign-extended negative byte
     * into 128..255; for example, byte -16 (0xF0) becomes 240.
     */
    private long readUnsigned32(byte[] b, int o) {
        int i0 = b[o];
        int i1 = b[o + 1];
        int i2 = b[o + 2];
        int i3 = b[o + 3];

        if ((i0 & 0x80) == 0x80) {
            i0 = (i0 & 0x7F) + 0x80;
        }
        if ((i1 & 0x80) == 0x80) {
            i1 = (i1 & 0x7F) + 0x80;
        }
        if ((i2 & 0x80) == 0x80) {
            i2 = (i2 & 0x7F) + 0x80;
        }
        if ((i3 & 0x80) == 0x80) {
            i3 = (i3 & 0x7F) + 0x80;
        }

        return ((long) i0 << 24) + ((long) i1 << 16) + ((long) i2 << 8) + i3;
    }

    /**
     * Writes NTP format: seconds since 1900, then a 32-bit fraction of a second. For example, 1500
     * ms gives 1 second and a fraction of 500 * 2^32 / 1000 = 0x80000000.
     */
    private void writeNtpTimestamp(byte[] b, int offset, long millis) {
        long seconds = millis / 1000L;
        long fraction = ((millis - seconds * 1000L) * 0x100000000L) / 1000L;

        // Shifts the Unix 1970 epoch to the NTP 1900 epoch.
        seconds += 2208988800L;

        b[offset++] = (byte) (seconds >> 24);
        b[offset++] = (byte) (seconds >> 16);
        b[offset++] = (byte) (seconds >> 8);
        b[offset++] = (byte) (seconds);

        b[offset++] = (byte) (fraction >> 24);
        b[offset++] = (byte) (fraction >> 16);
        b[offset++] = (byte) (fraction >> 8);
        // Last byte of the fraction is random
        b[offset++] = (byte) (Math.random() * 255.0);

    }

    /**
     * Reverses writeNtpTimestamp at millisecond precision; a fraction of 0x80000000 reads back as
     * 500 ms.
     */
    private long readNtpTimestamp(byte[] b, int offset) {
        long seconds = readUnsigned32(b, offset);
        long milliseconds = readUnsigned32(b, offset + 4);
        seconds -= 2208988800L;
        long fraction = milliseconds * 1000L / 0x100000000L;
        return seconds * 1000L + fraction;
    }

    /**
     * The corrected wall-clock time in milliseconds at the moment of the last sync.
     */
    private long correctedTime;
    /**
     * The device's uptime when the correctedTime is measured.
     */
    private long elapsedAtSync;
    /**
     * The round trip delay between device and server.
     */
    private long roundTripDelay;

    /**
     * Fixed at the last successful sync; the time passed since then is the current elapsed
     * realtime minus getElapsedAtSync.
     */
    public long getCorrectedTime() {
        return correctedTime;
    }

    /** The time host is a setting (system property ntp.host); the builds' runs point it at this machine. */
    public boolean syncWithGoogle(int timeout) {
        return syncWithServer(System.getProperty("ntp.host", "time.google.com"), timeout);
    }

    /**
     * Returns false on any exception, including a receive timeout after timeout milliseconds. In
     * that case the stored values from the previous sync are left untouched.
     */
    public boolean syncWithServer(String host, int timeout) {
        DatagramSocket socket = null;
        boolean success = false;
        long deviceTimeAtTransmit, deviceTimeAtReceive, deviceTimeAtResponse;
        long requestTime;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[48]; // the NTP 12-word packet

            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            buffer[0] = (3 << 3) | 3; // Version 3, Mode 3 (Client)

            deviceTimeAtTransmit = System.currentTimeMillis();
            // Monotonic clock reading, so the interval measured below is not affected by
            // wall-clock changes during the request.
            deviceTimeAtReceive = SystemClock.elapsedRealtime();

            writeNtpTimestamp(buffer, 40, deviceTimeAtTransmit);

            socket.send(request);

            // The reply is read into the same buffer, overwriting the request.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);

            deviceTimeAtResponse = SystemClock.elapsedRealtime();
            requestTime = deviceTimeAtResponse - deviceTimeAtReceive;
            // Device wall time at the reply, rebuilt from the send time plus the monotonic
            // interval.
            long responseTime = deviceTimeAtTransmit + requestTime;

            // Offset = ((serverReceive - originate) + (serverTransmit - response)) / 2
            long serverReceiveTime = readNtpTimestamp(buffer, 32);
            long serverTransmitTimemestamp = readNtpTimestamp(buffer, 40);

            // Offset 24 holds the originate timestamp that the server echoes back. With equal
            // delays each way, a server clock 1000 ms ahead gives an offset of 1000.
            correctedTime = responseTime + (serverReceiveTime - readNtpTimestamp(buffer, 24) + (serverTransmitTimemestamp - responseTime)) / 2;
            elapsedAtSync = deviceTimeAtResponse;

            // The round trip minus the time the server spent between receiving and transmitting.
            roundTripDelay = requestTime - (serverTransmitTimemestamp - serverReceiveTime);
            success = true;
        } catch (Exception ex) {
            success = false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return success;
    }

    public long getElapsedAtSync() {
        return elapsedAtSync;
    }
}
