// Working replacement of the messaging SDK's public-group search criteria.
package com.yuntongxun.ecsdk.im;

public class ECGroupMatch {

    public enum SearchType { GROUPID, GROUPNAME }

    private final SearchType searchType;
    private String keywords;

    public ECGroupMatch(SearchType searchType) {
        this.searchType = searchType;
    }

    public SearchType getSearchType() { return searchType; }
    public String getKeywords() { return keywords; }
    public void setKeywords(String keywords) { this.keywords = keywords; }
}
