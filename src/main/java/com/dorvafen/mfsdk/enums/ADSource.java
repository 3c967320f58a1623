/*
 * Two enum constants, each mapped by cn() to a name string; abmob returns "admob", not its own
 * spelling.
 */
package com.dorvafen.mfsdk.enums;

public enum ADSource {
    facebook,
    abmob;

    public String cn() {
        switch (this) {
            case facebook:
                return "facebook";
            case abmob:
                return "admob";
        }
        return "";
    }
}
