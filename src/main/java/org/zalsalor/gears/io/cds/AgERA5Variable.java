/*
 * Maps free-form names onto a fixed set of AgERA5 variables. Each constant holds its CDS id plus
 * aliases, and a static block loads every id and alias, normalized, into one lookup table that
 * from reads. Normalizing trims, lowercases with the root locale and strips all whitespace, so " T
 * 2m " resolves to TEMPERATURE_2M.
 */
package org.zalsalor.gears.io.cds;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Known AgERA5 CDS variable names with aliases.
 */
public enum AgERA5Variable {

    CLOUD_COVER("cloud_cover", "cloud", "cloudcover", "tcc"),
    WIND_SPEED_10M("10m_wind_speed", "wind10m", "wind_10m", "ws10m"),
    TEMPERATURE_2M("2m_temperature", "t2m", "temp2m", "temperature_2m"),
    SNOW_THICKNESS("snow_thickness", "snow_depth", "snowdepth", "sd"),
    VAPOUR_PRESSURE("vapour_pressure", "vp", "vapor_pressure"),
    PRECIPITATION_FLUX("precipitation_flux", "precip", "rain", "pr"),
    SNOW_THICKNESS_LWE("snow_thickness_lwe", "swe", "snow_lwe", "snow_water_equivalent"),
    RELATIVE_HUMIDITY_2M("2m_relative_humidity", "rh2m", "relhum2m", "relative_humidity_2m"),
    SOLAR_RADIATION_FLUX("solar_radiation_flux", "ssrd", "rad", "solar_radiation"),
    DEWPOINT_TEMPERATURE_2M("2m_dewpoint_temperature", "td2m", "dewpoint2m", "dewpoint_temperature_2m"),
    RELATIVE_HUMIDITY_2M_DERIVED("2m_relative_humidity_derived", "rh2m_derived", "relative_humidity_2m_derived"),
    REFERENCE_ET0("reference_evapotranspiration", "et0", "eto", "ref_et", "reference_et"),

    PRECIPITATION_DURATION_FRACTION("precipitation_duration_fraction", "precip_duration_fraction", "precipitation_duration"),
    SOLID_PRECIPITATION_DURATION_FRACTION("solid_precipitation_duration_fraction", "solid_precip_duration_fraction",
            "snow_precip_duration"),
    LIQUID_PRECIPITATION_DURATION_FRACTION("liquid_precipitation_duration_fraction", "liquid_precip_duration_fraction",
            "rain_duration"),
    VAPOUR_PRESSURE_DEFICIT_AT_TMAX("vapour_pressure_deficit_at_maximum_temperature", "vpd_tmax", "vpdmax",
            "vapour_pressure_deficit");

    private final String id;
    /**
     * Held only to seed LOOKUP; matching against them happens through the table, not this array.
     */
    private final String[] aliases;

    AgERA5Variable(String id, String... aliases) {
        this.id = id;
        this.aliases = aliases;
    }

    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * Filled in a static block, not in the constructor, because enum constants are built before
     * this static field is initialized. If two constants shared a normalized key, the later one in
     * declaration order would win.
     */
    private static final Map<String, AgERA5Variable> LOOKUP = new HashMap<>();
    static {
        for (AgERA5Variable v : values()) {
            LOOKUP.put(normalize(v.id), v);
            for (String a : v.aliases) {
                LOOKUP.put(normalize(a), v);
            }
        }
    }

    private static String normalize(String s) {
        // A null input becomes an empty key instead of failing here, so from(null) ends in the
        // unknown-variable exception.
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    /**
     * Accepts the CDS id or any alias in any case and spacing, so from("ET0") returns
     * REFERENCE_ET0. An unknown name throws rather than returning null.
     */
    public static AgERA5Variable from(String value) {
        AgERA5Variable v = LOOKUP.get(normalize(value));
        if (v == null) {
            throw new IllegalArgumentException(
                    "Unknown AgERA5 variable: " + value + ". Check the name or extend aliases in AgERA5Variable.");
        }
        return v;
    }
}
