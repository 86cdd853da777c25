/*
 * Holds one array resource id constant, named after its own value.
 */
package stein.picstitch.preview;

public final class ArrayIds {

    public static final int id_7f040001     = 0x7f040001;

}
