/*
 * Holds four dictionaries, Blood, Marry, OftenOrNot and Smoke; each Diction carries start, limit
 * and total numbers, a last-modify string and DicItem entries.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.DicItem;

import java.io.Serializable;
import java.util.List;

public class GetHealthProfileDictionaryResponse implements Serializable {
    public Diction Blood;
    public Diction Marry;
    public Diction OftenOrNot;
    public Diction Smoke;


    public static class Diction{

        public String lastModify;
        public int limit;
        public int start;
        public int total;
        public List<DicItem> items;

    }
}
