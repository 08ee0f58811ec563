package com.beltelio.utils;

/**
 * Physical constants (CODATA 2018 values) that can be appended to an expression. The value is
 * written as the expression parser reads it: a negative exponent in its negate form.
 */
public enum ScientificConstant {
    /**
     * The declaration order is the order of the constants list. JobsTest picks index 5 and expects
     * STANDARD_GRAVITY.
     */
    SPEED_OF_LIGHT("Speed of light", "299792458 m/s", "c", "299792458"),
    /**
     * E-34 is written as Enegate[34]. The parser reads 1.602176634Enegate[19] as 1.602176634E-19.
     */
    PLANCK("Planck constant", "6.62607015×10<sup>-34</sup> J·s", "h", "6.62607015Enegate[34]"),
    REDUCED_PLANCK("Reduced Planck constant", "1.054571817×10<sup>-34</sup> J·s", "ħ", "1.054571817Enegate[34]"),
    ELEMENTARY_CHARGE("Elementary charge", "1.602176634×10<sup>-19</sup> C", "e", "1.602176634Enegate[19]"),
    GRAVITATION("Gravitational constant", "6.6743×10<sup>-11</sup> m<sup>3</sup>/(kg·s<sup>2</sup>)", "G", "6.6743Enegate[11]"),
    STANDARD_GRAVITY("Standard gravity", "9.80665 m/s<sup>2</sup>", "g<sub>n</sub>", "9.80665"),
    /**
     * A positive exponent is written plainly, as E23.
     */
    AVOGADRO("Avogadro constant", "6.02214076×10<sup>23</sup> mol<sup>-1</sup>", "N<sub>A</sub>", "6.02214076E23"),
    BOLTZMANN("Boltzmann constant", "1.380649×10<sup>-23</sup> J/K", "k", "1.380649Enegate[23]"),
    GAS("Molar gas constant", "8.314462618 J/(mol·K)", "R", "8.314462618"),
    FARADAY("Faraday constant", "96485.33212 C/mol", "F", "96485.33212"),
    ELECTRON_MASS("Electron mass", "9.1093837015×10<sup>-31</sup> kg", "m<sub>e</sub>", "9.1093837015Enegate[31]"),
    PROTON_MASS("Proton mass", "1.67262192369×10<sup>-27</sup> kg", "m<sub>p</sub>", "1.67262192369Enegate[27]"),
    NEUTRON_MASS("Neutron mass", "1.67492749804×10<sup>-27</sup> kg", "m<sub>n</sub>", "1.67492749804Enegate[27]"),
    VACUUM_PERMITTIVITY("Vacuum permittivity", "8.8541878128×10<sup>-12</sup> F/m", "ε<sub>0</sub>", "8.8541878128Enegate[12]"),
    VACUUM_PERMEABILITY("Vacuum permeability", "1.25663706212×10<sup>-6</sup> N/A<sup>2</sup>", "μ<sub>0</sub>", "1.25663706212Enegate[6]"),
    STEFAN_BOLTZMANN("Stefan-Boltzmann constant", "5.670374419×10<sup>-8</sup> W/(m<sup>2</sup>·K<sup>4</sup>)", "σ", "5.670374419Enegate[8]");

    /**
     * The name and the display value form the status line after a pick, for example "Using:
     * Standard gravity = 9.80665 m/s2".
     */
    private final String name;
    /**
     * Holds HTML sup and sub tags, so it has to be rendered as HTML, not shown as plain text.
     */
    private final String displayValue;
    private final String symbol;
    private final String value;

    ScientificConstant(String name, String displayValue, String symbol, String value) {
        this.name = name;
        this.displayValue = displayValue;
        this.symbol = symbol;
        this.value = value;
    }

    public String getScientificConstantName() {
        return name;
    }

    public String getScientificConstantDisplayValue() {
        return displayValue;
    }

    public String getScientificConstantSymbol() {
        return symbol;
    }

    /**
     * This text is what gets appended to the expression, so it has to stay in the parser's syntax.
     */
    public String getScientificConstantValue() {
        return value;
    }
}
