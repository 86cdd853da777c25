/*
 * Holds an integer code with a title and a value, stored exactly as passed to the constructor.
 */
package stein.picstitch.preview.model;

public final class Option
{
    public int code;
    public String title;
    public String value;

    public Option( int code_, String label_, String value_ )
    {
        code  = code_;
        title = label_;
        value = value_;
    }
}
