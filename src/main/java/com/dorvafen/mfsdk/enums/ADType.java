/*
 * Ad kinds; cn() returns each constant's text form, here encourage.
 */
package com.dorvafen.mfsdk.enums;

public enum ADType {
    encourage;

    public String cn() {
        switch (this) {
            case encourage:
                return "encourage";
        }
        return "";
    }
}
