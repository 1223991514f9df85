/*
 * Runs OmsCopernicusAgERA5 against a local CdsServer that accepts the credentials 1234:abcd. The
 * module gets its settings either from override fields or from a .cdsapirc file in a temporary
 * home folder. Because the server writes the dataset id and the request JSON into the result file,
 * the tests check the request the module built.
 */
package org.zalsalor.gears.io.cds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cds.CdsServer;

public class OmsCopernicusAgERA5Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Port 0 lets the system pick a free port, which port() reads back. The server starts when the
     * test object is built, which is why the constructor declares IOException; stop() shuts it
     * after each test.
     */
    private final CdsServer server = new CdsServer(0, "1234:abcd");

    public OmsCopernicusAgERA5Test() throws IOException {
    }

    @After
    public void stop() {
        server.stop();
    }

    private String run(String variables, String key) throws Exception {
        OmsCopernicusAgERA5 module = new OmsCopernicusAgERA5();
        module.variables = variables;
        module.years = "2020";
        module.months = "01,02";
        module.days = "01";
        module.north = 47;
        module.west = 10;
        module.south = 45;
        module.east = 12;
        module.outFile = folder.newFile().getPath();
        // With key null no override is set, so the module has to read .cdsapirc.
        if (key != null) {
            module.cdsUrlOverride = "http://127.0.0.1:" + server.port();
            module.cdsUserOverride = "1234";
            module.cdsKeyOverride = key;
        }
        module.process();
        return Files.readString(new File(module.outFile).toPath());
    }

    @Test
    public void downloadsWithOverrides() throws Exception {
        String file = run("t2m, rain", "abcd");
        assertTrue(file.startsWith(AgERA5RequestBuilder.DATASET_ID + "\n"));
        for (String expected : new String[]{"\"variable\":[\"t2m\",\"rain\"]", "\"year\":[\"2020\"]",
                "\"month\":[\"01\",\"02\"]", "\"day\":[\"01\"]", "\"area\":[\"47.0\",\"10.0\",\"45.0\",\"12.0\"]"}) {
            assertTrue(file, file.contains(expected));
        }
    }

    @Test
    public void downloadsWithDotCdsapirc() throws Exception {
        String home = System.getProperty("user.home");
        // Moving user.home makes the settings file written below the one that gets read; the
        // finally block restores the real value for later tests.
        System.setProperty("user.home", folder.getRoot().getPath());
        try {
            File rc = new File(folder.getRoot(), ".cdsapirc");
            Files.writeString(rc.toPath(), "url: http://127.0.0.1:" + server.port() + "\nkey: 1234:abcd\n");
            assertTrue(run("t2m", null).contains("\"variable\":[\"t2m\"]"));
            // Rewriting the file without its key line has to fail with a message naming 'key'.
            Files.writeString(rc.toPath(), "url: http://127.0.0.1:" + server.port() + "\n");
            assertTrue(assertThrows(IOException.class, () -> run("t2m", null)).getMessage().contains("'key'"));
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @Test
    public void buildsRequestWithDefaults() {
        JSONObject request = new JSONObject(new AgERA5RequestBuilder().variables("t2m").buildJson());
        assertEquals("[\"00:00\"]", request.get("time").toString());
        assertEquals("netcdf", request.get("format"));
    }

    @Test
    public void findsVariableByIdOrAlias() {
        assertEquals(AgERA5Variable.TEMPERATURE_2M, AgERA5Variable.from("2m_temperature"));
        assertEquals(AgERA5Variable.SNOW_THICKNESS, AgERA5Variable.from(" Snow Depth "));
        assertThrows(IllegalArgumentException.class, () -> AgERA5Variable.from("temperature"));
    }

    @Test
    public void failsOnMissingInputWrongKeyOrFailedRequest() {
        assertThrows(IllegalArgumentException.class, () -> run(null, "abcd"));
        // A wrong key gets 401 from the server, which send turns into an IOException naming that
        // code; blank variables get a failed state back, and retrieve passes on its message.
        assertTrue(assertThrows(IOException.class, () -> run("t2m", "wrong")).getMessage().contains("401"));
        assertTrue(assertThrows(IOException.class, () -> run(" ", "abcd")).getMessage().contains("names no variable"));
    }
}
