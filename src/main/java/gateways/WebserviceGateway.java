/*
 * Sends HTTP requests through HttpURLConnection and returns either the response text or a decoded
 * Bitmap. request and requestImage dispatch on the method string to private helpers. Each helper
 * opens a new connection, adds a Bearer Authorization header when a token is given, writes any
 * body, and then branches on the status code. A 200 response is read; some 401 or 403 responses
 * are read from the error stream and returned like a success; any other status throws. The class
 * keeps no fields, so calls share no state.
 */
package gateways;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WebserviceGateway {

    public WebserviceGateway(){}

    // ------ JSON REQUESTS ----------------------------------------------------------------------

    public static String request(String url, String method, JSONObject data, String token) throws Exception{
        // Logs the method and URL at warning level under the tag requests before anything is sent.
        Log.w("requests",method + " " + url);
        URL myURL = new URL(url);
        String result;
        // String.matches tests the whole string as a regex, so the method must be exact uppercase:
        // "GET" dispatches, while "get" or " GET" falls through to the exception.
        if(method.matches("GET")){
            result = get(myURL, token);
        } else if(method.matches("POST")){
            result = post(myURL, data, token);
        } else if(method.matches("PUT")){
            result = put(myURL, data, token);
        }  else if(method.matches("DELETE")){
            result = delete(myURL, token);
        } else {
            throw new Exception("Error! Incorrect method provided: " + method);
        }
        // Unauthenticated responses may carry a freshly issued token
        if(token != null)
            Log.w("results",result);
        // result holds either a success body or an accepted error body, so callers must inspect
        // its content to tell them apart.
        return result;
    }

    // ------ IMAGE REQUESTS ---------------------------------------------------------------------

    public static Bitmap requestImage(String url, String method, Bitmap data, String token) throws Exception{
        Log.w("requests",method + " " + url);
        URL myURL = new URL(url);
        Bitmap image;
        // getImage is given only the URL, so a GET ignores both data and token and sends no
        // Authorization header.
        if(method.matches("GET")){
            image = getImage(myURL);
        } else if(method.matches("POST")){
            // postImage always returns null, so a POST yields null here and reports failure only
            // by throwing.
            image = postImage(myURL, data, token);
        } else{
            throw new Exception("Error! Incorrect method provided: " + method);
        }
        return image;
    }

    // ------ JSON SUBMETHODS --------------------------------------------------------------------

    private static String get(URL url, String token) throws Exception {
        // With no setRequestMethod call the connection uses HttpURLConnection's default GET;
        // getResponseCode is what actually sends the request.
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        if(token != null)
            conn.setRequestProperty("Authorization","Bearer " + token);
        String s;
        // A 401 reply is read from the error stream and returned as if it were a body; any status
        // other than 200 or 401 throws with the code in the message.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
            s = readInput(conn.getInputStream());
        } else if(conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
            s = readInput(conn.getErrorStream());
        } else{
            throw new Exception("Error executing GET request! Received error code: "+conn.getResponseCode());
        }
        return s;
    }
    private static String post(URL url, JSONObject data, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if(token != null)
            conn.setRequestProperty("Authorization","Bearer " + token);
        // Enabling output without calling setRequestMethod makes HttpURLConnection send the
        // request as POST.
        conn.setDoOutput(true);
        // A chunk length of 0 selects the default chunk size, so the body is streamed in chunks
        // without a Content-Length header.
        conn.setChunkedStreamingMode(0);
        conn.setRequestProperty("Content-Type","application/json; charset=utf8");
        OutputStream out = new BufferedOutputStream(conn.getOutputStream());
        // data must not be null, because data.toString() would throw before the body is written.
        out.write(data.toString().getBytes());
        out.flush();
        out.close();
        // Read response
        String s;
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
            s = readInput(conn.getInputStream());
            // -- Request a token --
            if(token == null){
                // With no token, the userName and userID response headers are appended on separate
                // lines, giving body, userName and userID. readInput strips newlines from the
                // body, so splitting on "\n" yields three parts, and a missing header is appended
                // as the text null.
                s += "\n" + conn.getHeaderField("userName");
                s += "\n" + conn.getHeaderField("userID");
            }
        } else if( conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED || conn.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN){
            s = readInput(conn.getErrorStream());
        } else{
            throw new Exception("Error executing POST request! Received error code: "+conn.getResponseCode());
        }

        return s;
    }
    private static String put(URL url, JSONObject data, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if(token != null)
            conn.setRequestProperty("Authorization","Bearer " + token);
        // PUT must be set explicitly, because otherwise enabling output below would turn the
        // request into a POST.
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        conn.setChunkedStreamingMode(0);
        conn.setRequestProperty("Content-Type","application/json; charset=utf8");
        OutputStream out = new BufferedOutputStream(conn.getOutputStream());
        out.write(data.toString().getBytes());
        out.flush();
        out.close();
        // Read response
        String s;
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
            s = readInput(conn.getInputStream());
        } else if( conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
            s = readInput(conn.getErrorStream());
        } else{
            throw new Exception("Error executing PUT request! Received error code: "+conn.getResponseCode());
        }
        return s;
    }
    private static String delete(URL url, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        if(token != null)
            conn.setRequestProperty("Authorization","Bearer " + token);
        conn.setRequestMethod("DELETE");
        String s;
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
            s = readInput(conn.getInputStream());
        } else if(conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
            s = readInput(conn.getErrorStream());
        } else{
            throw new Exception("Error executing DELETE request! Received error code: "+conn.getResponseCode());
        }
        return s;
    }

    // ------ IMAGE SUBMETHODS -------------------------------------------------------------------

    private static Bitmap getImage(URL url) throws Exception{
        Bitmap result;
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        // Allows up to 80 seconds (80*1000 ms) between reads of the image data; no connect timeout
        // is set.
        conn.setReadTimeout(80*1000);
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
            InputStream in = new BufferedInputStream(conn.getInputStream());
            // BitmapFactory.decodeStream returns null when the bytes cannot be decoded, so a 200
            // response can still yield a null image.
            result = BitmapFactory.decodeStream(in);
            in.close();
            // The connection is disconnected only on this success path; on the throwing branch it
            // is left open.
            conn.disconnect();
        } else {
            throw new Exception("Error executing GET request! Received error code: "+conn.getResponseCode());
        }
        return result;
    }
    private static Bitmap postImage(URL url, Bitmap bmp, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if(token != null)
            conn.setRequestProperty("Authorization","Bearer " + token);
        conn.setDoOutput(true);
        conn.setChunkedStreamingMode(0);
        conn.setRequestProperty("Content-Type", "image/png");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes the whole bitmap to PNG in memory before the output stream is opened, so bmp
        // must not be null.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        OutputStream out = new BufferedOutputStream(conn.getOutputStream());
        out.write(byteArray);
        out.flush();
        out.close();
        // Read response
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
            // success; nothing to do
        } else{
            throw new Exception("Error executing POST request! Received error code: "+conn.getResponseCode());
        }
        return null;
    }

    // ------ HELPER METHOD ----------------------------------------------------------------------

    private static String readInput(InputStream is) throws IOException {
        // Decodes with the platform default charset. readLine drops line terminators and the lines
        // are joined with nothing between them, so "a\nb" comes back as "ab", and an empty stream
        // returns an empty string.
        BufferedReader br = new BufferedReader(
                new InputStreamReader(is));
        String line;
        String s = "";
        while ((line = br.readLine()) != null) {
            s += line;
        }
        br.close();
        return s;
    }


}
