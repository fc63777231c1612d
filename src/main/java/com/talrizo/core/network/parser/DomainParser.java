/*
 * Resolves a domain to A-type ParseValue records with an HTTP GET to the given host. domainToIp
 * accepts only a 200 reply of 1 to 1024 bytes. It splits that reply into addresses and one shared
 * TTL and stamps every record with the current time in seconds. ParseValue then tells whether a
 * record has outlived its TTL. Any failure returns null instead of throwing.
 */
package com.talrizo.core.network.parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class DomainParser {

    public static final String DNS_HTTP_DNSPOD = "119.29.29.29";
    public static final class ParseValue {
        public static final int TYPE_A = 1;
        public static final int TYPE_CNAME = 5;

        public final String value;
        public final int type;
        public final int ttl;
        public final long timeStamp;

        public ParseValue(String value, int type, int ttl, long timestamp) {
            this.value = value;
            this.type = type;
            this.ttl = ttl;
            this.timeStamp = timestamp;
        }

        @Override
        public boolean equals(Object o) {
            if(this == o) return true;
            if(o==null || !(o instanceof ParseValue)) return false;
            ParseValue _o = (ParseValue) o;
            return value.equals(_o.value) && type == _o.type && ttl == _o.ttl && timeStamp == _o.timeStamp;
        }

        public boolean isA() {
            return type == TYPE_A;
        }

        public boolean isCname() {
            return type == TYPE_CNAME;
        }

        public boolean isExpired() {
            return isExpired(System.currentTimeMillis() / 1000);
        }
        /**
         * timestamp is in seconds, like timeStamp; a record made at 1000 with ttl 60 is still
         * valid at 1060 and is expired from 1061.
         */
        public boolean isExpired(long timestamp) {
            return (timeStamp + ttl) < timestamp;
        }
    }

    // response format: "ip1;ip2;...,ttl"
    public static final ParseValue[] domainToIp(String host, String domain) {
        InputStream is = null;
        try {
            URI uri = new URI("http://"+host+"/d?ttl=1&dn="+domain);
            URL url = new URL(uri.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            int statusCode = conn.getResponseCode();
            if(statusCode != 200) return null;
            long max = conn.getContentLength();
            // A length of -1, used when the length is unknown, fails at the array allocation
            // below, and the outer catch then returns null.
            if(max > 1024 || max == 0) return null;
            is = conn.getInputStream();
            byte[] buffer = new byte[(int)max];
            int len;
            try {
                len = is.read(buffer);
            } catch(IOException e) {
            	return null;
            } finally {
                is.close();
            }

            // The text is built only from the len bytes that the single read call returned.
            final String result = new String(buffer, 0, len);
            final String[] values = result.split(",");
            // Exactly one comma is required: "ipA;ipB,60" gives the parts "ipA;ipB" and "60", a
            // ttl of 60 and two records.
            if(values.length != 2) return null;

            int ttl;
            try {
                ttl = Integer.parseInt(values[1]);
            } catch(Exception e) {
                return null;
            }

            String[] ips = values[0].split(";");
            // An address part made only of separators, such as ";;", splits to no elements and
            // returns null.
            if(ips.length==0) return null;

            final ParseValue[] vs = new ParseValue[ips.length];
            long timestamp = System.currentTimeMillis() / 1000;
            for(int i=0;i<ips.length;i++) {
                // 1 is TYPE_A, so each record is an A record, and all of them share one ttl and
                // one timestamp.
                vs[i] = new ParseValue(ips[i], 1, ttl, timestamp);
            }

            return vs;
        } catch(Exception e) {
        }
        return null;
    }
}
