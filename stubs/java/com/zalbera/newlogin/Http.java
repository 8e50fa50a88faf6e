// Replacement for the outside sign-in library's HTTP helper (com.zalbera.newlogin.Http), which
// can't be had here: a plain GET over java.net.HttpURLConnection.
package com.zalbera.newlogin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class Http {
    private String url;
    private String body;

    public Http setGet(String url) {
        this.url = url;
        return this;
    }

    /**
     * Fetches the address given to setGet and keeps the body as UTF-8 text. Throws IOException
     * when the connection fails or the status is not 2xx.
     */
    public void run() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status > 299)
                throw new IOException("HTTP " + status + " from " + url);
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
                body = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
        } finally {
            connection.disconnect();
        }
    }

    public String getBody() {
        return body;
    }
}
