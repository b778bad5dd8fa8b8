package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import java.util.Comparator;

/**
 * Comparator for sorting physical entities.
 *
 * Sort order: First: PhysicalClass (according to sort order) Second:
 * PhysicalClass (according to value) Third: PhysicalIndex (ascending).
 *
 */
public class PhysicalEntityComparator implements Comparator<CiscoPhysicalEntity> {
        private PhysicalEntityComparator() {
            // Hide the constructor as this class is a Singleton.
        }

        /**
         * Returns 0 only when sort order, class value and index all match. A null entity or a null
         * physical class throws NullPointerException.
         */
        @Override
        public int compare(CiscoPhysicalEntity pe1, CiscoPhysicalEntity pe2) {
            // Sort primarily by sorting order for the PhysicalClass
            int sortOrder1 = pe1.getPhysicalClass().getSortOrder();
            int sortOrder2 = pe2.getPhysicalClass().getSortOrder();

            // Integer.compare avoids the overflow that subtracting two ints could cause.
            int result = Integer.compare(sortOrder1, sortOrder2);
            if (result != 0) {
                return result;
            }
            // Sort secondarily by value for the PhysicalClass
            int value1 = pe1.getPhysicalClass().getValue();
            int value2 = pe2.getPhysicalClass().getValue();
            // Example: with equal sort orders, class values 3 and 9 put the class-3 entity first,
            // whatever their indexes.
            result = Integer.compare(value1, value2);
            if (result != 0) {
                return result;
            }
            // Sort last by PhysicalIndex.
            return Integer.compare(pe1.getPhysicalIndex(), pe2.getPhysicalIndex());
        }

        public static final PhysicalEntityComparator INSTANCE = new PhysicalEntityComparator();
    }
