/*
 * Groups per-category article requests, each naming a category, how many articles to fetch and
 * which article to start from.
 */
package com.solletor.newsmix.datamodals;

import java.util.Arrays;
import java.util.List;

public class ArticleRequest {

    private List<Request> categories;

    public ArticleRequest(Request... requests){
        // Arrays.asList gives a fixed-size list backed by the array, so add and remove on it
        // throw.
        categories = Arrays.asList(requests);
    }

    public List<Request> getCategories() {
        return categories;
    }

    public void setRequests(List<Request> requests) {
        this.categories = requests;
    }

    public static class Request{
        String category_id;
        /**
         * These defaults are always overwritten by the only constructor.
         */
        int count = 9;
        String from_article = "0";

        public Request(String category_id, int count, String from_article){
            this.category_id = category_id;
            this.count = count;
            this.from_article = from_article;
        }
    }
}
