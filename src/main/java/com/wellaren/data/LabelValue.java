/*
 * A plain holder that pairs a label string with its value string.
 */
package com.wellaren.data;

public final class LabelValue
{
    public String label;
    public String value;
}
