// Stand-in for the maker's licence library: one licence record (product, subjects, scratch card).
package com.selmeria.registration;

public class LicenceInformation {

    private final int productId;
    private final String subjectIds;
    private final String scratchCardId;

    public LicenceInformation(int productId, String subjectIds, String scratchCardId) {
        this.productId = productId;
        this.subjectIds = subjectIds;
        this.scratchCardId = scratchCardId;
    }

    public int getProduct_id() {
        return productId;
    }

    /** Subject ids, comma-separated. */
    public String getSubject_id() {
        return subjectIds;
    }

    public String getScratch_card_id() {
        return scratchCardId;
    }
}
