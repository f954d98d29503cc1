package com.example.localfunctionbhr;

/** Local function ids of the BHR brands: FUNCTION_ID_LEXUS is Lexus, any other id Toyota. */
public final class Constants {
    public static final String FUNCTION_ID_LEXUS = "BHR-LEXUS";

    private Constants() {}

    public static boolean isLexus(String functionId) {
        return FUNCTION_ID_LEXUS.equals(functionId);
    }
}
