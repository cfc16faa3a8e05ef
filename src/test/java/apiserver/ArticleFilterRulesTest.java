/*
 * Starts the API test server with the sample data and checks that each discover filter of the
 * article list removes posts. ids builds the query around fixed coordinates, reads the ids from
 * the data array, and each assertion changes one parameter from the first call.
 */
package apiserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The discover filters of ARTICLE_LIST: distance, time, age and sex each leave posts out. */
public class ArticleFilterRulesTest {
    /**
     * A new server for each test instance, stopped after each test.
     */
    private final ApiServer server = ApiServer.start("stubs/sample-data.json", 0);

    @After
    public void stop() {
        server.stop();
    }

    /** Ids listed near post 1 with the given filters. */
    private List<String> ids(String distance, String time, String ageMin, String ageMax, String sex) throws Exception {
        // Coordinates are fixed; the test varies only the five filter values.
        URL url = new URL("http://127.0.0.1:" + server.port() + "/article/list?lat=25.8312&lng=114.9335&distance=" + distance
                + "&time=" + time + "&age_min=" + ageMin + "&age_max=" + ageMax + "&sex=" + sex);
        List<String> ids = new ArrayList<>();
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // Ids keep the response order, so assertEquals checks the order as well.
            for (JsonElement p : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("data")) {
                ids.add(p.getAsJsonObject().get("id").getAsString());
            }
        }
        return ids;
    }

    @Test
    public void eachFilterExcludes() throws Exception {
        // Baseline: 5000 distance, 72 time, ages 18 to 25, sex 1 give four posts.
        assertEquals(Arrays.asList("7", "19", "8", "20"), ids("5000", "72", "18", "25", "1"));
        // Distance 1000 leaves only 7.
        assertEquals(Arrays.asList("7"), ids("1000", "72", "18", "25", "1"));
        // Time 4.5 drops 8 and 20.
        assertEquals(Arrays.asList("7", "19"), ids("5000", "4.5", "18", "25", "1"));
        // Minimum age 20 drops 19 and 20.
        assertEquals(Arrays.asList("7", "8"), ids("5000", "72", "20", "25", "1"));
        // Sex 0 with ages up to 40 gives a different four posts.
        assertEquals(Arrays.asList("1", "13", "14", "2"), ids("5000", "72", "18", "40", "0"));
        // Sex 2 returns the posts of both sexes, eight in all.
        assertEquals(Arrays.asList("7", "1", "13", "19", "8", "14", "2", "20"), ids("5000", "72", "18", "40", "2"));
    }
}
