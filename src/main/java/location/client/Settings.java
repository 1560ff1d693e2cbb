/*
 * Mutable client options; the defaults are ten results, three retries, language "en" and mode M.
 */
package location.client;

public class Settings {
    public enum Mode {
        M,
        I,
    }
    public int maxResults = 10;
    public int retryCount = 3;
    public String language = "en";
    public String prompt = "";
    public Mode mode = Mode.M;
}
