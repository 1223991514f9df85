/*
 * Runs as an OMS module whose process step takes comma-separated text inputs and an area, builds
 * the AgERA5 JSON request, chooses CDS credentials and has CopernicusCDSClient retrieve the
 * dataset into outFile. The override fields are used only when all three are set; otherwise the
 * settings are loaded from .cdsapirc. Progress goes through the inherited pm field. The run fails
 * if no non-empty output file results.
 */
package org.zalsalor.gears.io.cds;

import java.io.File;

import oms3.annotations.Author;
import oms3.annotations.Description;
import oms3.annotations.Documentation;
import oms3.annotations.Execute;
import oms3.annotations.In;
import oms3.annotations.Keywords;
import oms3.annotations.Label;
import oms3.annotations.License;
import oms3.annotations.Name;
import oms3.annotations.Out;
import oms3.annotations.Status;

import org.zalsalor.gears.libs.modules.HMModel;

/**
 * OMS module to download AgERA5 data from the Copernicus Climate Data Store (CDS).
 *
 * This module uses credentials from .cdsapirc in the home folder, unless all overrides are given.
 * Example request is built via {@link AgERA5RequestBuilder}.
 */
@Description("Download Copernicus AgERA5 (sis-agrometeorological-indicators) data from the Climate Data Store.")
@Documentation("https://cds.climate.copernicus.eu/cdsapp#!/dataset/sis-agrometeorological-indicators")
@Author(name = "ZalsaLor + k.LAB inspired", contact = "info@maker.example")
@Keywords("Copernicus, Meteo, AgERA5, ERA5, Climate")
@Label("Zalsalor/Meteorology")
@Name("copernicus_agera5_download")
@Status(Status.EXPERIMENTAL)
@License("GPL3")
public class OmsCopernicusAgERA5 extends HMModel {

    /**
     * Split on commas and trimmed, then sent as the request's variable list without being checked
     * against AgERA5Variable.
     */
    @Description("Comma-separated list of AgERA5 variable IDs (as used in the CDS form, e.g. 'precipitation_flux,temperature_air_2m_mean_24h')." )
    @In
    public String variables;

    @Description("Comma-separated list of years (e.g. '2010,2011').")
    @In
    public String years;

    @Description("Comma-separated list of months (two-digit, e.g. '01,02,03').")
    @In
    public String months;

    @Description("Comma-separated list of days (two-digit, e.g. '01,02,...').")
    @In
    public String days;

    @Description("North boundary of the area (degrees).")
    @In
    public double north;
    
    @Description("West boundary of the area (degrees).")
    @In
    public double west;
    
    @Description("South boundary of the area (degrees).")
    @In
    public double south;
    
    @Description("East boundary of the area (degrees).")
    @In
    public double east;

    /**
     * Read as the download target and also exposed as an output, holding the same path after the
     * run.
     */
    @Description("Output NetCDF file.")
    @In
    @Out
    public String outFile;

    /**
     * All three overrides must be non-null to be used; setting only one or two falls back to
     * .cdsapirc for every value.
     */
    @Description("Optional: override CDS base URL (default from .cdsapirc).")
    @In
    public String cdsUrlOverride = null;
    @Description("Optional: override CDS user id (default from .cdsapirc).")
    @In
    public String cdsUserOverride = null;
    @Description("Optional: override CDS API key (default from .cdsapirc).")
    @In
    public String cdsKeyOverride = null;

    @Execute
    public void process() throws Exception {
        // The area bounds are primitives, so they are not in this check and default to 0.0 when
        // unset.
        checkNull(variables, years, months, days, outFile);

        String[] varArr = splitAndTrim(variables);
        String[] yearArr = splitAndTrim(years);
        String[] monthArr = splitAndTrim(months);
        String[] dayArr = splitAndTrim(days);

        // Times and format are left at the builder's defaults, so the request asks for 00:00 and
        // netcdf.
        AgERA5RequestBuilder builder = new AgERA5RequestBuilder()
                .variables(varArr)
                .years(yearArr)
                .months(monthArr)
                .days(dayArr)
                .area(north, west, south, east);

        String json = builder.buildJson();

        CopernicusCDSClient.CdsApiConfig config;
        if (cdsUserOverride != null && cdsKeyOverride != null && cdsUrlOverride != null) {
            config = new CopernicusCDSClient.CdsApiConfig(cdsUrlOverride, cdsUserOverride, cdsKeyOverride, true);
        } else {
            config = CopernicusCDSClient.CdsApiConfig.loadFromDotCdsapirc();
        }

        CopernicusCDSClient client = new CopernicusCDSClient(config);
        File out = new File(outFile);

        // The finally block closes the task even when retrieve throws, and that exception still
        // propagates to the caller.
        pm.beginTask("Downloading AgERA5 data from CDS", -1);
        try {
            client.retrieve(AgERA5RequestBuilder.DATASET_ID, json, out);
        } finally {
            pm.done();
        }

        // A normal return from retrieve is not taken as success on its own: a missing or
        // zero-length file raises a RuntimeException naming the absolute path.
        if (!out.exists() || out.length() == 0) {
            throw new RuntimeException("AgERA5 download produced an empty file: " + out.getAbsolutePath());
        }
    }

    /**
     * String.split drops trailing empty strings, so "2010,2011," gives two entries. An empty
     * middle item, as in "01,,03", stays in the array as an empty string after trimming.
     */
    private static String[] splitAndTrim(String s) {
        String[] arr = s.split(",");
        for (int i = 0; i < arr.length; i++) {
            arr[i] = arr[i].trim();
        }
        return arr;
    }
}
