package stein.picstitch.preview;

/** String IDs. These are used to reference values from the package's R.java file. */
public final class StringIds {

    public static final int id_7f07007e     = 0x7f07007e;

    public static final int id_7f07003a     = 0x7f07003a;

    public static final int id_7f0701b2     = 0x7f0701b2;

    public static final int id_7f070052     = 0x7f070052;

    public static final int id_7f07006e     = 0x7f07006e;

    public static final int id_7f070040     = 0x7f070040;

    public static final int id_7f07003b     = 0x7f07003b;

    public static final int id_7f070075     = 0x7f070075;

    public static final int id_7f07001d     = 0x7f07001d;

    public static final int id_7f070084     = 0x7f070084;

    public static final int id_7f070034     = 0x7f070034;

    /**
     * This is one of the two strings joined with ": " to form the notification ticker.
     */
    public static final int notificationTickerTitle     = 0x7f070005;

    public static final int id_7f070048     = 0x7f070048;

    public static final int id_7f07019d     = 0x7f07019d;

    public static final int id_7f07007d     = 0x7f07007d;

    public static final int id_7f07008b     = 0x7f07008b;

    public static final int id_7f070070     = 0x7f070070;

    public static final int id_7f070055     = 0x7f070055;

    public static final int id_7f0701bb     = 0x7f0701bb;

    public static final int id_7f07018b     = 0x7f07018b;

    public static final int id_7f070051     = 0x7f070051;

    public static final int id_7f070031     = 0x7f070031;

    /**
     * This is the second half of the notification ticker text.
     */
    public static final int notificationTickerText     = 0x7f070098;

    public static final int id_7f070191     = 0x7f070191;

    public static final int id_7f0701aa     = 0x7f0701aa;

    public static final int id_7f070176     = 0x7f070176;

    public static final int id_7f07003c     = 0x7f07003c;

    public static final int id_7f07018c     = 0x7f07018c;

    public static final int id_7f0701c0     = 0x7f0701c0;

    public static final int id_7f070022     = 0x7f070022;

    public static final int id_7f07015b     = 0x7f07015b;

    public static final int id_7f070175     = 0x7f070175;

    public static final int id_7f070032     = 0x7f070032;

    public static final int id_7f07004a     = 0x7f07004a;

    public static final int id_7f0701b6     = 0x7f0701b6;

    public static final int id_7f070066     = 0x7f070066;

    public static final int id_7f07005d     = 0x7f07005d;

    public static final int id_7f070060     = 0x7f070060;

    public static final int id_7f070036     = 0x7f070036;

    public static final int id_7f070026     = 0x7f070026;

    public static final int id_7f0700aa     = 0x7f0700aa;

    public static final int id_7f070064     = 0x7f070064;

    public static final int id_7f070069     = 0x7f070069;

    public static final int id_7f0700c0     = 0x7f0700c0;

    public static final int id_7f07005e     = 0x7f07005e;

    public static final int id_7f07004b     = 0x7f07004b;

    public static final int id_7f070192     = 0x7f070192;

    public static final int id_7f070042     = 0x7f070042;

    public static final int id_7f070043     = 0x7f070043;

    public static final int id_7f0701ad     = 0x7f0701ad;

    public static final int id_7f070020     = 0x7f070020;

    public static final int id_7f070033     = 0x7f070033;

    public static final int id_7f070056     = 0x7f070056;

    public static final int id_7f07009a     = 0x7f07009a;

    public static final int id_7f070049     = 0x7f070049;

    public static final int id_7f07019b     = 0x7f07019b;

    public static final int id_7f070174     = 0x7f070174;

    public static final int id_7f07003f     = 0x7f07003f;

    public static final int id_7f070198     = 0x7f070198;

    public static final int id_7f070080     = 0x7f070080;

    public static final int id_7f07016a     = 0x7f07016a;

    public static final int id_7f070197     = 0x7f070197;

    public static final int id_7f07018e     = 0x7f07018e;

    public static final int id_7f07008a     = 0x7f07008a;

    public static final int id_7f070074     = 0x7f070074;

    public static final int id_7f07006d     = 0x7f07006d;

    public static final int id_7f070199     = 0x7f070199;

    public static final int id_7f0700b6     = 0x7f0700b6;

    public static final int id_7f07007b     = 0x7f07007b;

    public static final int id_7f0701b3     = 0x7f0701b3;

    public static final int id_7f070076     = 0x7f070076;

    public static final int id_7f0701c2     = 0x7f0701c2;

    public static final int id_7f07006f     = 0x7f07006f;

    public static final int id_7f07005c     = 0x7f07005c;

    public static final int id_7f07007a     = 0x7f07007a;

    public static final int id_7f07004f     = 0x7f07004f;

    public static final int id_7f07006a     = 0x7f07006a;

    public static final int id_7f07004e     = 0x7f07004e;

    public static final int id_7f070050     = 0x7f070050;

    public static final int id_7f070160     = 0x7f070160;

    public static final int id_7f070081     = 0x7f070081;

    public static final int id_7f07003d     = 0x7f07003d;

    public static final int id_7f0700ce     = 0x7f0700ce;

    public static final int id_7f070193     = 0x7f070193;

    public static final int id_7f070173     = 0x7f070173;

    public static final int id_7f070046     = 0x7f070046;

    public static final int id_7f07016f     = 0x7f07016f;

    public static final int id_7f07019f     = 0x7f07019f;

    public static final int id_7f07001f     = 0x7f07001f;

    public static final int id_7f0701c1     = 0x7f0701c1;

    public static final int id_7f070053     = 0x7f070053;

    public static final int id_7f070071     = 0x7f070071;

    public static final int id_7f07002f     = 0x7f07002f;

    public static final int id_7f070072     = 0x7f070072;

    public static final int id_7f070178     = 0x7f070178;

    public static final int id_7f07005f     = 0x7f07005f;

    public static final int id_7f070061     = 0x7f070061;

    public static final int id_7f070073     = 0x7f070073;

    public static final int id_7f070078     = 0x7f070078;

    public static final int id_7f070023     = 0x7f070023;

    public static final int id_7f07006c     = 0x7f07006c;

    public static final int id_7f07006b     = 0x7f07006b;

    public static final int id_7f070079     = 0x7f070079;

    public static final int id_7f070077     = 0x7f070077;

    public static final int id_7f070054     = 0x7f070054;

    public static final int id_7f07001e     = 0x7f07001e;

    public static final int id_7f070170     = 0x7f070170;

    public static final int id_7f07009b     = 0x7f07009b;

    public static final int id_7f07019e     = 0x7f07019e;

    public static final int id_7f07017b     = 0x7f07017b;

    public static final int id_7f070044     = 0x7f070044;

    public static final int id_7f0701b4     = 0x7f0701b4;

    public static final int id_7f07018a     = 0x7f07018a;

    public static final int id_7f070035     = 0x7f070035;

    public static final int id_7f07019a     = 0x7f07019a;

    public static final int id_7f070030     = 0x7f070030;

    public static final int id_7f070194     = 0x7f070194;

    public static final int id_7f07003e     = 0x7f07003e;

    public static final int id_7f0700a9     = 0x7f0700a9;

    public static final int id_7f07017a     = 0x7f07017a;

    public static final int id_7f07015f     = 0x7f07015f;

    public static final int id_7f070177     = 0x7f070177;

    public static final int id_7f07007c     = 0x7f07007c;

    public static final int id_7f07019c     = 0x7f07019c;

}
