/*
 * Parses the vendorsModels element of a data source document into a list of vendors, each holding
 * its models in document order. The constructor walks every vendor child and every model child
 * beneath it. A model must carry a numeric id; its name, description and link may be absent and
 * stay null. Models compare equal by id and name only.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.metadata;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jdom.Element;

public class VendorModelSection implements Serializable {

    private static final long serialVersionUID = 0L;
    private final List<Vendor> vendors = new LinkedList<>();

    /**
     * Throws FrameworkException when vendorsModels is missing or a model has an empty or missing
     * id; an empty vendorsModels element gives an empty vendor list.
     */
    public VendorModelSection(DataSourceMetaData packageMetaData, Element root) throws FrameworkException {
        Element vendorModels = root.getChild("vendorsModels");
        if (vendorModels == null) {
            throw new FrameworkException("Missing vendor-model section for data source type " + packageMetaData.getName());
        }
        // JDOM returns an untyped list here, hence the cast; a vendor without a name attribute
        // gets a null name.
        for (Element vendorElement : (List<Element>) vendorModels.getChildren("vendor")) {
            Vendor vendor = new Vendor(vendorElement.getAttributeValue("name"));
            vendors.add(vendor);
            for (Element modelElement : (List<Element>) vendorElement.getChildren("model")) {
                String id = modelElement.getAttributeValue("id");
                if(StringUtils.isEmpty(id)) {
                    throw new FrameworkException("ID field is required in model element");
                }
                // An id of "42" becomes 42; a non-numeric id such as "abc" throws
                // NumberFormatException rather than FrameworkException.
                Long modelId = Long.parseLong(id);
                String modelName = modelElement.getAttributeValue("name");
                String description = modelElement.getAttributeValue("description");
                String documentLink = modelElement.getAttributeValue("documentLink");
                vendor.addModel(modelId, modelName, description, documentLink);
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by callers show up in this section.
     */
    public List<Vendor> getVendors() {
        return vendors;
    }

    public static class Vendor implements Serializable {
        private final String vendorName;
        private final List<Model> models = new LinkedList<>();
        public Vendor(String vendorName) {
            this.vendorName = vendorName;
        }

        public void addModel(long modelId, String modelName, String description, String documentLink) {
            models.add(new Model(modelId, modelName, description, documentLink));
        }

        public String getVendorName() {
            return vendorName;
        }

        public List<Model> getModels() {
            return models;
        }
    }

    public static class Model implements Serializable {
        /**
         * Kept as a primitive; getId boxes it into a Long.
         */
        private final long id;
        private final String modelName;
        private final String description;
        private final String documentLink;

        public Model(long id, String modelName, String description, String documentLink) {
            this.id = id;
            this.modelName = modelName;
            this.description = description;
            this.documentLink = documentLink;
        }

        public Long getId() {
            return id;
        }

        public String getModelName() {
            return modelName;
        }

        public String getDescription() {
            return description;
        }

        public String getDocumentLink() {
            return documentLink;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Model model = (Model) o;
            // Description and link are ignored, so two models with id 7 and name X but different
            // descriptions are equal; hashCode uses the same two fields to stay consistent with
            // this.
            return id == model.id &&
                    Objects.equals(modelName, model.modelName);
        }

        @Override
        public int hashCode() {

            return Objects.hash(id, modelName);
        }
    }

}
