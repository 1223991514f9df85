/*
 * Collects the parts of a CDS request through chained setters, each returning the same builder,
 * and turns them into a JSON string in buildJson, which hands an insertion-ordered map to
 * CopernicusCDSClient.toJson. Each setter replaces any earlier value, and nothing is validated
 * here.
 */
package org.zalsalor.gears.io.cds;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper to build AgERA5 CDS requests (json payload) for {@link CopernicusCDSClient}.
 */
public class AgERA5RequestBuilder {

    /** The CDS dataset identifier. */
    public static final String DATASET_ID = "sis-agrometeorological-indicators";

    private List<String> variables;
    private List<String> years;
    private List<String> months;
    private List<String> days;
    private List<String> times;
    /**
     * These stay 0.0 unless area is called.
     */
    private double north, west, south, east;
    private String format = "netcdf";

    public AgERA5RequestBuilder variables(String... vars) {
        // Arrays.asList wraps the given array without copying it, so later writes to the caller's
        // array show through; a call with no arguments gives an empty list.
        this.variables = Arrays.asList(vars);
        return this;
    }

    public AgERA5RequestBuilder years(String... years) {
        this.years = Arrays.asList(years);
        return this;
    }

    public AgERA5RequestBuilder months(String... months) {
        this.months = Arrays.asList(months);
        return this;
    }

    public AgERA5RequestBuilder days(String... days) {
        this.days = Arrays.asList(days);
        return this;
    }

    public AgERA5RequestBuilder times(String... times) {
        this.times = Arrays.asList(times);
        return this;
    }

    public AgERA5RequestBuilder area(double north, double west, double south, double east) {
        this.north = north;
        this.west = west;
        this.south = south;
        this.east = east;
        return this;
    }

    public AgERA5RequestBuilder format(String format) {
        this.format = format;
        return this;
    }

    /**
     * Build request as a JSON string.
     */
    public String buildJson() {
        // LinkedHashMap keeps insertion order, so the JSON keys come out in the order they are put
        // here.
        Map<String, Object> req = new LinkedHashMap<>();
        req.put("variable", variables);
        req.put("year", years);
        req.put("month", months);
        req.put("day", days);

        // AgERA5 is daily. If times are not provided, use a default (00:00).
        req.put("time", (times != null && !times.isEmpty()) ? times : List.of("00:00"));

        // Each bound is sent as its Java string form, so north 45.5 becomes "45.5" and an unset
        // bound becomes "0.0".
        req.put("area", List.of(String.valueOf(north), String.valueOf(west), String.valueOf(south), String.valueOf(east)));
        req.put("format", format);
        return CopernicusCDSClient.toJson(req);
    }
}
