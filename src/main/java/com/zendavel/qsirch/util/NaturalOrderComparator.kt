/*
 * Compares two values by splitting their strings into alternating runs of digits and non-digits
 * and walking both strings in step with getChunk. The strings come from a no-argument getter found
 * by name through reflection when a class is configured and the first value is an instance of it;
 * otherwise they come from toString. The first pair of chunks that differs decides the result, and
 * if every pair matches, the shorter string sorts first.
 */
package com.zendavel.qsirch.util

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Orders strings so that runs of digits are compared by numeric value. Other parts
 * are compared ignoring case.
 */
class NaturalOrderComparator : Comparator<Any?> {
    private var mComparatorClass: Class<*>? = null
    private var mComparatorMethodName = ""
    /**
     * Zero keeps the arguments in order; any other value swaps them, which reverses the sort.
     */
    private var mCompareDirection = 0
    constructor() : super()
    constructor(
        comparatorClass: Class<*>?,
        comparatorMethodName: String,
        compareDirection: Int
    ) {
        mComparatorClass = comparatorClass
        mComparatorMethodName = comparatorMethodName
        mCompareDirection = compareDirection
    }

    override fun compare(p0: Any?, p1: Any?): Int {
        var string1: String = ""
        var string2: String = ""
        if (mComparatorClass != null && mComparatorClass!!.isInstance(p0)) {
            // The method is looked up on the first value's runtime class, and that same Method
            // object is then invoked on both values.
            val objectClass: Class<*> = p0!!.javaClass
            try {
                val method: Method? = objectClass.getMethod(mComparatorMethodName)

                if (method != null) {
                    if (mCompareDirection == 0) {
                        string1 = method.invoke(p0) as String
                        string2 = method.invoke(p1) as String
                    } else {
                        string1 = method.invoke(p1) as String
                        string2 = method.invoke(p0) as String
                    }
                } else {
                    string2 = ""
                }
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
                string2 = ""
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                string2 = ""
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
                string2 = ""
            }
        } else {
            // A null value becomes the text "null" here.
            string1 = p0.toString()
            string2 = p1.toString()
        }

        val string1Length = string1.length
        val string2Length = string2.length

        var i = 0
        var j = 0

        while (i < string1Length && j < string2Length) {
            val chunkFromString1 = getChunk(string1, string1Length, i)
            i += chunkFromString1.length
            val chunkFromString2 = getChunk(string2, string2Length, j)
            j += chunkFromString2.length
            var result = 0
            // Two digit runs are compared by value without parsing. The longer run is larger, so
            // "file9" sorts before "file10" because "9" against "10" gives 1 - 2 = -1. Runs of
            // equal length fall back to the first digit that differs. Leading zeros count toward
            // the length, so "007" sorts after "7".
            if (isDigit(chunkFromString1[0]) && isDigit(chunkFromString2[0])) {
                result = chunkFromString1.length - chunkFromString2.length

                if (result == 0) {
                    for (k in chunkFromString1.indices) {
                        result = chunkFromString1.get(k).code - chunkFromString2.get(k).code
                        if (result != 0) {
                            return result
                        }
                    }
                }
            } else {
                // Text runs are compared ignoring case, and so is a digit run met against a text
                // run, so "a2" and "A2" tie on this chunk.
                result = chunkFromString1.compareTo(chunkFromString2, ignoreCase = true)
            }

            if (result != 0) {
                return result
            }
        }

        return string1Length - string2Length
    }

    private fun getChunk(string: String, stringLength: Int, marker: Int): String {
        val chunk = StringBuilder()
        var c = string.get(marker)
        chunk.append(c)
        var i = marker + 1

        // A chunk is the longest run of the same kind as the character at marker, so it is never
        // empty while marker is in range.
        if (isDigit(c)) {
            while (i < stringLength) {
                c = string.get(i)
                if (!isDigit(c)) {
                    break
                }
                chunk.append(c)
                i++
            }
        } else {
            while (i < stringLength) {
                c = string.get(i)
                if (isDigit(c)) {
                    break
                }
                chunk.append(c)
                i++
            }
        }
        return chunk.toString()
    }

    /**
     * Only the ASCII characters 0 to 9 count, unlike Char.isDigit, which also accepts other
     * Unicode digits.
     */
    private fun isDigit(ch: Char): Boolean {
        return ch >= '0' && ch <= '9'
    }
}
