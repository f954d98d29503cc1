package com.example.localfunctionare;

/** Local function ids of the ARE brands: FUNCTION_ID_LEXUS is Lexus, any other id Toyota. */
public final class Constants {
    public static final String FUNCTION_ID_LEXUS = "ARE-LEXUS";

    private Constants() {}

    public static boolean isLexus(String functionId) {
        return FUNCTION_ID_LEXUS.equals(functionId);
    }
}
