// Stand-in for Amazon's answer to an item data request.
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse {
    public enum ItemDataRequestStatus {
        SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
    }

    private final String requestId;
    private final ItemDataRequestStatus status;
    private final Map<String, Item> itemData;
    private final Set<String> unavailableSkus;

    ItemDataResponse(String requestId, ItemDataRequestStatus status, Map<String, Item> itemData,
            Set<String> unavailableSkus) {
        this.requestId = requestId;
        this.status = status;
        this.itemData = itemData;
        this.unavailableSkus = unavailableSkus;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }

    public Map<String, Item> getItemData() {
        return itemData;
    }

    @Override
    public String toString() {
        return "ItemDataResponse(" + requestId + ", " + status + ", items " + itemData.keySet()
                + ", unavailable " + unavailableSkus + ")";
    }
}
