package com.example.localfunctionbhr;

/** Local function ids of the BHR brands. */
public final class Constants {
    public static final String FUNCTION_ID_TOYOTA = "BHR-TOYOTA";
    public static final String FUNCTION_ID_LEXUS = "BHR-LEXUS";

    private Constants() {}

    public static boolean isLexus(String functionId) {
        return FUNCTION_ID_LEXUS.equals(functionId);
    }
}
