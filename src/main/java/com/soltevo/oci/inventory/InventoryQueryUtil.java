/*
 * Filters a list, orders it and cuts out one page while holding at most offset + limit elements in
 * memory. filterSortAndPaginate keeps the best matches in a priority queue whose comparator is
 * flipped, so the head is the worst element kept, then drains the queue backwards into the page.
 * When limit or offset is Integer.MAX_VALUE, it hands off to filterAndSort, which queues every
 * match and drains them in order. Both methods report the full filtered count rather than the page
 * length.
 */
package com.soltevo.oci.inventory;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class InventoryQueryUtil {

    public static <T> InventoryQueryResults<T> filterSortAndPaginate(List<T> inventoryList,
        Predicate<T> filterPredicate, Comparator<T> sortComparator, boolean isDescending, int limit, int offset) {

        // Integer.MAX_VALUE in either argument means no paging, and it also avoids computing
        // offset + limit with that value. Otherwise offset + limit must be at least 1, because
        // PriorityQueue rejects a smaller initial capacity.
        if (Integer.MAX_VALUE == limit || Integer.MAX_VALUE == offset) {
            return filterAndSort(inventoryList, filterPredicate, sortComparator, isDescending);
        }

        // For descending output the heap uses the comparator as given, so its head is the smallest
        // value kept. For ascending output the comparator is reversed, so the head is the largest.
        sortComparator = isDescending ? sortComparator : sortComparator.reversed();


        /* The queue keeps the best (offset + limit) elements; its head is the one evicted first, so the
         *  comparator is interpreted opposite to the requested order */
        PriorityQueue<T> filteredAndSorted = new PriorityQueue<>(offset + limit, sortComparator);


        int filteredCount = 0;

        for (T inventoryObj : inventoryList) {

            if (filterPredicate.test(inventoryObj)) {
                ++filteredCount;

                // Every match is kept until offset + limit are held.
                if (filteredAndSorted.size() < (offset + limit)) {
                    filteredAndSorted.add(inventoryObj);
                    continue;
                }

                // A positive result means the new match ranks ahead of the worst element kept, in
                // the requested order, so it replaces that head. A tie keeps the existing element.
                // For example, ascending with offset 2, limit 3 and matches 5,1,4,2,3,6: the heap
                // holds 1 to 5, and 6 is rejected against head 5.
                int compareWithHead = sortComparator.compare(inventoryObj, filteredAndSorted.peek());

                if (compareWithHead > 0) {

                    filteredAndSorted.poll();
                    filteredAndSorted.add(inventoryObj);

                }
            }
        }

        // If offset is at or beyond the number of elements kept, the page is empty, but
        // filteredCount is still reported.
        if (offset < filteredAndSorted.size()) {

            @SuppressWarnings("unchecked")
            T[] paged = (T[]) new Object[filteredAndSorted.size() - offset];

            // Polling yields the worst element first, so filling from the end gives the requested
            // order. The offset best-ranked elements stay in the queue and are dropped. Continuing
            // the example, polls 5, 4 and 3 fill the page as [3, 4, 5], and size is 6.
            for (int idx = paged.length - 1; idx >= 0; idx--) {
                paged[idx] = filteredAndSorted.poll();
            }

            // Arrays.asList wraps the array, so the stored result is a fixed-size list.
            return new InventoryQueryResults<>(filteredCount, Arrays.asList(paged));

        }

        return new InventoryQueryResults<>(filteredCount, Collections.emptyList());
    }

    private static <T> InventoryQueryResults<T> filterAndSort(List<T> inventoryList,
        Predicate<T> filterPredicate, Comparator<T> sortComparator, boolean isDescending) {

        // Empty input returns before the queue is built, since a zero initial capacity would be
        // rejected.
        if (inventoryList.size() == 0) {
            return InventoryQueryResults.emptyResult();
        }

        // Here the head is the first element in the requested order: descending uses the reversed
        // comparator, and ascending uses the comparator as given.
        PriorityQueue<T> filteredAndSorted = new PriorityQueue<>(inventoryList.size(), isDescending ?
            sortComparator.reversed() : sortComparator);

        int filteredCount = 0;

        for (T inventoryObj : inventoryList) {

            if (filterPredicate.test(inventoryObj)) {
                ++filteredCount;
                filteredAndSorted.add(inventoryObj);
            }

        }

        if (filteredAndSorted.size() > 0) {
            // range reads size() once before any poll, so polling that many times empties the
            // queue in order.
            List<T> result = IntStream.range(0, filteredAndSorted.size())
                .mapToObj(i -> filteredAndSorted.poll())
                .collect(Collectors.toList());
            return new InventoryQueryResults<>(filteredCount, result);
        }

        // Input with no matches also returns the shared empty instance, whose size is 0.
        return InventoryQueryResults.emptyResult();

    }
}
