/*
 * Maps a server model name to a drawable resource id for its device icon. The single static method
 * lowercases the name and walks an ordered chain of exact and prefix rules. Names the chain does
 * not match are split on hyphens: the text before the first hyphen is read as a product family,
 * and the digits of the second segment as a bay count plus a series suffix. The first rule that
 * matches wins, so the order of the checks decides the result for names that fit several rules. A
 * final pass retries a few family prefixes whenever the result is still the unknown icon.
 */
package com.lanmetro.base.wrapper.utility;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no state; each call derives its result from the argument alone.
 */
public class QBW_ServerDisplayHelper {
    /**
     * Returns the unknown icon for null, empty or unrecognised names, and otherwise the icon
     * chosen by the first rule that matches. Case is ignored because the name is lowercased first.
     */
    public static int getImageIdFromModelName(String modelName){
        // Starts at the unknown icon. Any path that sets nothing keeps it, and that also lets the
        // fallback pass at the end run.
        int id = R.drawable.qbu_ic_nas_unknown;
        if (modelName != null && !modelName.equals("")) {
            String lowerModelName = modelName.toLowerCase(Locale.ROOT);
            if (lowerModelName.startsWith("tgb") || lowerModelName.startsWith("qgenie")) {
                id = R.drawable.qbu_ic_qgenie;
            }else if (lowerModelName.startsWith("qb")) {

                id = R.drawable.qbu_ic_qboat;
            } else if(QCL_QNAPCommonResource.isESNAS(lowerModelName)) {
                id = R.drawable.qbu_ic_nas_4u;
            }  else if (lowerModelName.startsWith("ts-251c") || lowerModelName.startsWith("ts-212p")) {
                id = R.drawable.qbu_ic_nas_2_212p;
            } else if (lowerModelName.startsWith("ts-251b")) {
                id = R.drawable.qbu_ic_x53b_2;
            } else if (lowerModelName.startsWith("ts-112p")) {
                id = R.drawable.qbu_ic_nas_1_112p;
            } else if (lowerModelName.equals("ts-1283xu-rp")) {
                id = R.drawable.qbu_ic_nas_3u;
            } else if (lowerModelName.startsWith("ts-128")) {
                id = R.drawable.qbu_ic_tas_1;
            } else if (lowerModelName.startsWith("ts-228")) {
                id = R.drawable.qbu_ic_tas_2;
            } else if (lowerModelName.startsWith("ts-551")) {
                id = R.drawable.ic_nas_5b_t2;
            } else if (lowerModelName.equals("tes-30a85u")) {
                id = R.drawable.qbu_ic_nas_4u_ts_24;
            } else if (lowerModelName.startsWith("d2 pro")) {
                id = R.drawable.qbu_ic_nas_2;
            } else if (lowerModelName.startsWith("d4 pro")) {
                id = R.drawable.qbu_ic_nas_4;
            } else if (lowerModelName.startsWith("d6 pro")) {
                id = R.drawable.qbu_ic_nas_6;
            } else if (lowerModelName.startsWith("d8 pro")) {
                id = R.drawable.qbu_ic_nas_8;
            } else if (lowerModelName.startsWith("d1")) {
                id = R.drawable.qbu_ic_tas_1;
            } else if (lowerModelName.startsWith("d2")) {
                id = R.drawable.qbu_ic_nas_2;
            } else if (lowerModelName.startsWith("d4")) {
                id = R.drawable.qbu_ic_nas_4;
            } else if (lowerModelName.startsWith("s2")) {
                id = R.drawable.qbu_ic_nas_hs;
            } else if (lowerModelName.startsWith("r4")) {
                id = R.drawable.qbu_ic_nas_1u;
            } else if (lowerModelName.startsWith("r8")) {
                id = R.drawable.qbu_ic_nas_2u;
            } else if(lowerModelName.startsWith("r12")) {
                id = R.drawable.qbu_ic_nas_3u;
            } else if(lowerModelName.startsWith("r16")) {
                id = R.drawable.qbu_ic_nas_4u;
            } else if(lowerModelName.startsWith("r24")) {
                id = R.drawable.qbu_ic_nas_4u_ts_24;
            } else if (lowerModelName.equals("ts-2888x")) {
                id = R.drawable.qbu_ic_nas_28b_t1;
            } else if (lowerModelName.equals("ts-230")) {
                id = R.drawable.qbu_ic_nas_2b_t6;
            } else if (lowerModelName.equals("ts-251d")) {
                id = R.drawable.qbu_ic_x53b_2;
            }else if (lowerModelName.equals("ts-1886xu-rp")) {
                id = R.drawable.qbu_ic_nas_3u;
            } else {
                // From here the family comes from the text before the first hyphen and the number
                // from the second segment, so "ts-873au-rp" splits into "ts", "873au" and "rp". A
                // name made only of hyphens splits into an empty array, which is why the length is
                // checked.
                String[] model = lowerModelName.split("-");
                if (model != null && model.length > 0) {
                    String typeModel = model[0];
                    if (typeModel.startsWith("is")) {
                        id = R.drawable.qbu_ic_nas_is;
                    } else if (typeModel.startsWith("hs")) {
                        id = R.drawable.qbu_ic_nas_hs;
                    }else if (lowerModelName.startsWith("qgd")) {
                        id = R.drawable.qbu_ic_nas_0b_t7;
                    }else if (typeModel.startsWith("tas")) {
                        // Only the first character of the second segment counts. "tas-268" gives 2
                        // and the two-bay icon, any other digit gives the one-bay icon, and a
                        // non-digit leaves the unknown icon. With no second segment nothing is
                        // set.
                        if ( model.length>1 && model[1]!=null && !model[1].toString().equals("") ) {
                            String tempString = model[1].substring(0, 1);
                            tempString = Pattern.compile("[^0-9]").matcher(tempString).replaceAll("").trim();
                            if (tempString == null || tempString.isEmpty()) {
                                id = R.drawable.qbu_ic_nas_unknown;
                            } else {
                                int intValue = Integer.parseInt(tempString);
                                if (intValue == 2) {
                                    id = R.drawable.qbu_ic_tas_2;
                                } else {
                                    id = R.drawable.qbu_ic_tas_1;
                                }
                            }
                        }
                    }else if ( model.length>1 && model[1]!=null && !model[1].toString().equals("") ) {
                        // The flags below test the whole untrimmed segment, letters before the
                        // digits included.
                        String tempString = model[1];
                        boolean isU = false;
                        boolean isTU = false;
                        boolean isMini = false;
                        boolean isS = false;
                        boolean is53B = false;
                        boolean isBR = false;

                        // The flags are exclusive and tested in this order, so any "u" makes a
                        // segment rack-mount even if it also holds "53b": "1253bu" sets isU, not
                        // is53B. Likewise any "s" wins over "53b" and "br".
                        if (tempString.contains("u")) {
                            // rack-mount models, "tu" variants handled separately
                            if (tempString.contains("tu")){
                                isTU = true;
                            }else {
                                isU = true;
                            }
                        } else if (tempString.contains("mini")) {
                            isMini = true;
                        }else if (tempString.contains("s")) {
                            isS = true;
                        } else if (tempString.contains("53b")) {
                            // "bt3" suffix is treated as "bt"
                            if (tempString.contains("bt3")){
                                tempString = tempString.replace("bt3", "bt");
                            }

                            is53B = true;

                        } else if (tempString.contains("br")) {
                            isBR = true;
                        }

                        // Keeps the first run of digits plus the letters right after it and drops
                        // any letter prefix, so "h973ax" becomes "973ax". The later "xu" and "dx"
                        // tests look at this trimmed text.
                        Matcher m = Pattern.compile("\\d+[a-z]*").matcher(tempString);
                        if (m.find()) {
                            tempString = m.group();
                        }

                        // Strips the letters, so "973ax" gives "973". If the segment had no digit,
                        // the matcher found nothing, every letter is removed and the icon stays
                        // unknown.
                        String digitString = Pattern.compile("[^0-9]").matcher(tempString).replaceAll("").trim();
                        if (digitString == null || digitString.isEmpty()) {
                            id = R.drawable.qbu_ic_nas_unknown;
                        }else if (typeModel.startsWith("ts")
                                || typeModel.startsWith("gs")
                                || typeModel.startsWith("cs")
                                || typeModel.startsWith("ss")
                                || typeModel.startsWith("tvs")
                                || typeModel.startsWith("tes")) {

                            // split the model number into bay count and two-digit series suffix
                            int modelNumber[] = new int[2];
                            // 1282 becomes 12 in the first slot and 82 in the second, and 453
                            // gives 4 and 53. A digit run beyond int range makes Integer.parseInt
                            // throw NumberFormatException, which this method does not catch.
                            modelNumber[0] = Integer.parseInt(digitString); // First element
                            modelNumber[1] = modelNumber[0] % 100; // Second element
                            modelNumber[0] = modelNumber[0] / 100; // First element

                            // Here the variant flags are tested before the bay count, so "tu", "s"
                            // and "br" variants get their own icons whatever their size. Bay
                            // counts not listed keep the unknown icon.
                            if (modelNumber[1] == 82 || modelNumber[1] == 77) { // check last latter
                                if (isTU) {
                                    id = R.drawable.qbu_ic_nas_1580mu;
                                } else if (isS) {
                                    id = R.drawable.qbu_ic_nas_ss_8;
                                } else if (isBR) {
                                    id = R.drawable.qbu_ic_nas_br_8;
                                } else if (modelNumber[0] == 6) { // 6 bays
                                    id = R.drawable.qbu_ic_nas_682;
                                } else if (modelNumber[0] == 8) { // 8 bays
                                    // At 8, 12 and 16 bays, "xu" in the trimmed text picks the
                                    // rack icon over the desktop one: "1282xu" gives 12 bays and
                                    // the 3U icon.
                                    if (tempString.contains("xu")) {
                                        id = R.drawable.qbu_ic_nas_2u;
                                    } else {
                                        id = R.drawable.qbu_ic_nas_882;
                                    }
                                } else if (modelNumber[0] == 9) { // 9 bays
                                    id = R.drawable.qbu_ic_nas_1u;
                                } else if (modelNumber[0] == 12) { // 12 bays
                                    if (tempString.contains("xu")) {
                                        id = R.drawable.qbu_ic_nas_3u;
                                    } else {
                                        id = R.drawable.qbu_ic_nas_1282;
                                    }
                                } else if (modelNumber[0] == 16) { // 16 bays
                                    if (tempString.contains("xu")) {
                                        id = R.drawable.qbu_ic_nas_4u;
                                    } else {
                                        id = R.drawable.qbu_ic_nas_tvs1635;
                                    }
                                }
                            } else if (modelNumber[1] == 85 && isU) { // check last latter
                                // rack-mount XX85 series

                                if (modelNumber[0] == 18) { // 18 bays
                                    // This branch needs the u flag; an XX85 number without it
                                    // falls through to the generic branch at the end. At 30 bays
                                    // an "a" in the trimmed text picks between the two icons, so
                                    // "3085u" gets the 2479u icon.
                                    id = R.drawable.qbu_ic_nas_3u;
                                } else if (modelNumber[0] == 30) {
                                    if (tempString.contains("a")) {
                                        id = R.drawable.qbu_ic_nas_4u_ts_24;
                                    } else {
                                        id = R.drawable.qbu_ic_nas_2479u;
                                    }
                                }
                            } else if ( modelNumber[1] == 32 || modelNumber[1] == 73 ) {
                                // check last latter
                                // for XX32 and XX73 series
                                if (modelNumber[0] == 3) { // 3 bays
                                    id = R.drawable.qbu_ic_nas_ts328;
                                } else if (modelNumber[0] == 4) { // 4 bays
                                    id = R.drawable.qbu_ic_nas_tvs_73_4;
                                } else if (modelNumber[0] == 5) { // 5 bays
                                    id = R.drawable.ic_nas_5b_t2;
                                } else if (modelNumber[0] == 6) { // 6 bays
                                    id = R.drawable.qbu_ic_nas_tvs_73_6;
                                } else if (modelNumber[0] == 8) { // 8 bays
                                    if (isU) {
                                        id = R.drawable.qbu_ic_nas_2u;
                                    } else {
                                        id = R.drawable.qbu_ic_nas_tvs_73_8;
                                    }
                                } else if (modelNumber[0] == 9) { // 9 bays
                                    id = R.drawable.qbu_ic_nas_9;
                                } else if (modelNumber[0] > 8 && modelNumber[0] <= 12 && isU) { // 12 bays
                                    id = R.drawable.qbu_ic_nas_3u;
                                } else if (modelNumber[0] > 12 && isU) {
                                    id = R.drawable.qbu_ic_nas_4u;
                                }
                            }else if ( modelNumber[1] == 72) {
                                // check last latter
                                // for tvs-XX72 series
                                if (modelNumber[0] == 4) { // 4 bays
                                    id = R.drawable.qbu_ic_nas_tvs_73_4;
                                } else if (modelNumber[0] == 6) { // 6 bays
                                    id = R.drawable.qbu_ic_nas_tvs_73_6;
                                } else if (modelNumber[0] == 8) { // 8 bays
                                    id = R.drawable.qbu_ic_nas_tvs_73_8;
                                } else if (modelNumber[0] == 9) { // 9 bays
                                    id = R.drawable.qbu_ic_nas_1u;
                                } else if ( modelNumber[0] == 24 && isU) { // 24 bays
                                    id = R.drawable.qbu_ic_nas_4u_ts_24;
                                }
                            } else if ( modelNumber[1] == 88) {
                                // check last latter
                                // for tvs-XX88 series
                                if ( modelNumber[0] == 20 && isU) { // 20 bays
                                    // Only 20 rack bays and 28 bays are mapped in this series, so
                                    // "1288x" yields 12 and 88 and stays unknown.
                                    id = R.drawable.ic_nas_20b_t1;
                                } else if (modelNumber[0] == 28) { // 28 bays
                                    id = R.drawable.qbu_ic_nas_28b_t1;
                                }

                            }else {
                                // Any other series suffix is placed by form first and bay count
                                // second: "1253bu" is rack-mount with 12 bays, and since its
                                // trimmed text lacks "xu" it gets the 3U icon.
                                if (isU) { // For U series
                                    if (modelNumber[0] > 0 && modelNumber[0] <= 4) {
                                        id = R.drawable.qbu_ic_nas_1u;
                                    } else if (modelNumber[0] > 4 && modelNumber[0] <= 8) {
                                        id = R.drawable.qbu_ic_nas_2u;
                                    } else if (modelNumber[0] > 8 && modelNumber[0] <= 12) {
                                        // Within 9 to 12 rack-mount bays, an "xu" suffix switches
                                        // to the 1U icon.
                                        if(tempString.contains("xu")){
                                            id = R.drawable.qbu_ic_nas_1u;
                                        }else {
                                            id = R.drawable.qbu_ic_nas_3u;
                                        }
                                    } else if (modelNumber[0] > 12 && modelNumber[0] <= 16) {
                                        id = R.drawable.qbu_ic_nas_4u;
                                    } else if (modelNumber[0] > 16) {
                                        id = R.drawable.qbu_ic_nas_4u_ts_24;
                                    }
                                } else if (isMini) { // For mini series
                                    if (modelNumber[0] > 0 ) {
                                        id = R.drawable.qbu_ic_nas_mini;
                                    }
                                } else if (is53B) { // For B series
                                    // Only 2, 4 and 6 bays have their own icons here. "ts-453bt3"
                                    // becomes "453bt", then 4 and 53, and gets the four-bay icon;
                                    // other positive counts stay unknown.
                                    if (modelNumber[0] == 2) { // 2 bays
                                        id = R.drawable.qbu_ic_x53b_2;
                                    } else if (modelNumber[0] == 4) { // 4 bays
                                        id = R.drawable.qbu_ic_x53b_4;
                                    } else if (modelNumber[0] == 6) { // 6 bays
                                        id = R.drawable.qbu_ic_x53b_6;
                                    } else if (modelNumber[0] > 0 ) {
                                        id = R.drawable.qbu_ic_nas_unknown;
                                    }
                                } else {
                                    // In this desktop default, 7 and 0 bays match nothing and keep
                                    // the unknown icon; "ts-431p" gives 4 bays and the four-bay
                                    // icon.
                                    if (modelNumber[0] == 1) { // 1 bays
                                        id = R.drawable.qbu_ic_nas_1;
                                    } else if (modelNumber[0] == 2) { // 2 bays
                                        id = R.drawable.qbu_ic_nas_2;
                                    } else if (modelNumber[0] == 3) { // 3 bays
                                        id = R.drawable.qbu_ic_nas_ts328;
                                    } else if (modelNumber[0] == 4) { // 4 bays
                                        id = R.drawable.qbu_ic_nas_4;
                                    } else if (modelNumber[0] == 5) { // 5 bays
                                        id = R.drawable.qbu_ic_nas_5;
                                    } else if (modelNumber[0] == 6) { // 6 bays
                                        id = R.drawable.qbu_ic_nas_6;
                                    } else if (modelNumber[0] == 8) { // 8 bays
                                        id = R.drawable.qbu_ic_nas_8;
                                    } else if (modelNumber[0] == 9) { // 9 bays
                                        id = R.drawable.qbu_ic_nas_9;
                                    } else if (modelNumber[0] >= 10 && modelNumber[0] <= 15) { // 10 to 15 bays
                                        id = R.drawable.qbu_ic_nas_10;
                                    } else if (modelNumber[0] >= 16) { // 16 bays and more
                                        id = R.drawable.qbu_ic_nas_16;
                                    }
                                }
                            }
                        }else if (typeModel.startsWith("vs") || typeModel.startsWith("tds")) {
                            // bay count is the thousands part of the model number
                            int modelNumber[] = new int[2];
                            // These families carry the bay count in the thousands: "vs-8148"
                            // parses to 8148, and 8148 / 1000 is 8, which gives the eight-bay
                            // icon. The same parse limit applies.
                            modelNumber[0] = Integer.parseInt(digitString); // First element
                            modelNumber[0] = modelNumber[0] / 1000; // First element

                            // A number under 1000 yields 0, which no test below accepts, so the
                            // icon stays unknown.
                            if (isU) { // For U series
                                if (modelNumber[0] > 0 && modelNumber[0] <= 4) {
                                    id = R.drawable.qbu_ic_nas_1u;
                                } else if (modelNumber[0] > 4 && modelNumber[0] <= 8) {
                                    id = R.drawable.qbu_ic_nas_2u;
                                } else if (modelNumber[0] > 8 && modelNumber[0] <= 12) {
                                    id = R.drawable.qbu_ic_nas_3u;
                                } else if (modelNumber[0] > 12) {
                                    id = R.drawable.qbu_ic_nas_4u;
                                }
                            } else if (isMini) {
                                if (modelNumber[0] > 0 ) {
                                    id = R.drawable.qbu_ic_nas_mini;
                                }
                            } else {
                                if (modelNumber[0] == 1) { // 1 bays
                                    id = R.drawable.qbu_ic_nas_1;
                                } else if (modelNumber[0] == 2) { // 2 bays
                                    id = R.drawable.qbu_ic_nas_2;
                                } else if (modelNumber[0] == 4) { // 4 bays
                                    id = R.drawable.qbu_ic_nas_4;
                                } else if (modelNumber[0] == 5) { // 5 bays
                                    id = R.drawable.qbu_ic_nas_5;
                                } else if (modelNumber[0] == 6) { // 6 bays
                                    id = R.drawable.qbu_ic_nas_6;
                                } else if (modelNumber[0] == 8) { // 8 bays
                                    id = R.drawable.qbu_ic_nas_8;
                                } else if (modelNumber[0] >= 10) { // 10 bays and more
                                    id = R.drawable.qbu_ic_nas_10;
                                }

                            }

                        }else if (typeModel.startsWith("tbs")) {
                            // Only the trimmed text is checked, so "tbs-453dx" picks the dx icon
                            // and every other tbs name with digits gets the other one.
                            if (tempString.contains("dx")) {
                                id = R.drawable.qbu_ic_nas_tbs453a;
                            } else {
                                id = R.drawable.qbu_ic_nas_6view;
                            }

                        }else {
                            if ( model.length>1 && model[1]!=null && !model[1].toString().equals("") ) {
                                // Any other family reads the hundreds as the bay count, so digits
                                // 451 give 4. Counts of 0, 3, 7 and 9 set nothing.
                                int tempInt = Integer.parseInt(digitString) / 100;
                                if (tempInt == 1) {
                                    id = R.drawable.qbu_ic_nas_1;
                                } else if (tempInt == 2) {
                                    id = R.drawable.qbu_ic_nas_2;
                                } else if (tempInt == 4) {
                                    id = R.drawable.qbu_ic_nas_4;
                                } else if (tempInt == 5) {
                                    id = R.drawable.qbu_ic_nas_5;
                                } else if (tempInt == 6) {
                                    id = R.drawable.qbu_ic_nas_6;
                                } else if (tempInt == 8) {
                                    id = R.drawable.qbu_ic_nas_8;
                                } else if (tempInt >= 10) {
                                    id = R.drawable.qbu_ic_nas_10;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs whenever the result is still unknown, whether no rule matched or a branch chose
        // unknown explicitly. An empty name also reaches here, but its single empty segment
        // matches none of the prefixes.
        if(id == R.drawable.qbu_ic_nas_unknown && modelName != null){
            String[] model = modelName.toLowerCase(Locale.ROOT).split("-");
            if(model != null && model.length > 0){
                String typeModel = model[0];
                // None of these prefixes starts with another (for example "q700" and "q703" differ
                // at the fourth character), so their order does not change the result.
                if(typeModel.startsWith("q600")){
                    id = R.drawable.qbu_ic_nas_1;
                }else if(typeModel.startsWith("q700")){
                    id = R.drawable.qbu_ic_nas_2_212p;
                }else if(typeModel.startsWith("q703")){
                    id = R.drawable.qbu_ic_nas_2;
                }else if(typeModel.startsWith("q800")){
                    id = R.drawable.qbu_ic_nas_4;
                }else if(typeModel.startsWith("q802")){
                    id = R.drawable.qbu_ic_nas_4;
                }else if(typeModel.startsWith("q902")){
                    id = R.drawable.qbu_ic_nas_6;
                }else if(typeModel.startsWith("qe805")){
                    id = R.drawable.qbu_ic_nas_4;
                }else if(typeModel.startsWith("qr802")){
                    id = R.drawable.qbu_ic_nas_4u;
                }
            }

        }
        // When nothing matched, the unknown icon is returned rather than an error, so the result
        // is always a usable drawable id.
        return id;
    }
}
