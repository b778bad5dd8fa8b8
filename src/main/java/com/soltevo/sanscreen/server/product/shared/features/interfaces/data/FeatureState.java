/*
 * Serializable value holder for the status of one Feature: the features it requires and the ones
 * that depend on it, its license and data flags, its acquisition flags, its update types and a
 * parameter flag. The nine-argument constructor sets every field at once, and the class has no
 * setters. equals and hashCode compare the same eight fields and leave updateTypes out. toString
 * prints those fields, with each feature set in a multi-line block.
 */
package com.soltevo.sanscreen.server.product.shared.features.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;

import java.io.Serializable;
import java.util.Set;

public final class FeatureState implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * May be null; equals treats two null features as matching, and hashCode adds 0 for it.
	 */
	private Feature         feature;
	private Set<Feature>    requiredFeatures;
	private Set<Feature>    dependentFeatures;
	private boolean         isLicensed;
	private boolean         hasData;
	private boolean         isAcqUserSettable;
	private boolean         isAcqEnabled; // i.e. should/should not be acquiring data
	/**
	 * Returned by getUpdateTypes but left out of equals, hashCode and toString, so two states that
	 * differ only here compare equal.
	 */
	private Set<UpdateType> updateTypes;
	private boolean         paramFlagEnabled;

	/**
	 * Leaves every reference null and every flag false, and the class itself never assigns the
	 * fields afterwards.
	 */
	public FeatureState() {}

	/**
	 * Keeps the given sets by reference, so if the caller later changes them, the getters, equals
	 * and hashCode all see the change.
	 */
	public FeatureState(final Feature feature, final Set<Feature> requiredFeatures, final Set<Feature> dependentFeatures,
	                    final boolean isLicensed, final boolean hasData,
	                    final boolean isAcqUserSettable, final boolean isAcqEnabled,
	                    final Set<UpdateType> updateTypes, final boolean paramFlagEnabled) {
		this.feature = feature;
		this.requiredFeatures = requiredFeatures;
		this.dependentFeatures = dependentFeatures;
		this.isLicensed = isLicensed;
		this.hasData = hasData;
		this.updateTypes = updateTypes;
		this.isAcqUserSettable = isAcqUserSettable;
		this.isAcqEnabled = isAcqEnabled;
		this.paramFlagEnabled = paramFlagEnabled;
	}

	public Feature getFeature() {
		return this.feature;
	}

	public Set<Feature> getRequiredFeatures() {
		return this.requiredFeatures;
	}

	public Set<Feature> getDependentFeatures() {
		return dependentFeatures;
	}

	public boolean isLicensed() {
		return this.isLicensed;
	}

	public boolean getHasData() {
		return this.hasData;
	}

	public Set<UpdateType> getUpdateTypes() {
		return this.updateTypes;
	}

	public boolean isAcqUserSettable() {
		return this.isAcqUserSettable;
	}

	public boolean isAcqEnabled() {
		return this.isAcqEnabled;
	}

    public boolean isParamFlagEnabled() {
        return this.paramFlagEnabled;
    }
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.feature == null) ? 0 : this.feature.hashCode());
		result = prime * result + ((this.dependentFeatures == null) ? 0 : this.dependentFeatures.hashCode());
		result = prime * result + ((this.requiredFeatures == null) ? 0 : this.requiredFeatures.hashCode());
		result = prime * result + (this.hasData ? 1231 : 1237);
		result = prime * result + (this.isLicensed ? 1231 : 1237);
		result = prime * result + (this.isAcqUserSettable ? 1231 : 1237);
		result = prime * result + (this.isAcqEnabled ? 1231 : 1237);
		result = prime * result + (this.paramFlagEnabled ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match rather than instanceof; the class is final, so the two
		// tests agree.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final FeatureState other = (FeatureState) obj;
		if (this.feature == null) {
			if (other.feature != null) {
				return false;
			}
		} else if (!this.feature.equals(other.feature)) {
			return false;
		}
		if (this.dependentFeatures == null) {
			if (other.dependentFeatures != null) {
				return false;
			}
		} else if (!this.dependentFeatures.equals(other.dependentFeatures)) {
			return false;
		}
		if (this.requiredFeatures == null) {
			if (other.requiredFeatures != null) {
				return false;
			}
		} else if (!this.requiredFeatures.equals(other.requiredFeatures)) {
			return false;
		}
		if (this.hasData != other.hasData) {
			return false;
		}
		if (this.isLicensed != other.isLicensed) {
			return false;
		}
		if (this.isAcqUserSettable != other.isAcqUserSettable) {
			return false;
		}
		if (this.isAcqEnabled != other.isAcqEnabled) {
			return false;
		}
		if (this.paramFlagEnabled != other.paramFlagEnabled) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append("Feature=").append(this.feature);
		buf.append(", isLicensed=").append(this.isLicensed);
		buf.append(", hasData=").append(this.hasData);
		buf.append(", isAcqUserSettable=").append(this.isAcqUserSettable);
		buf.append(", isAcqEnabled=").append(this.isAcqEnabled);
		buf.append(", paramFlagEnabled=").append(this.paramFlagEnabled);
		// An empty or null set prints as {}. Otherwise it prints a brace and a newline, then each
		// element preceded by a tab, then a newline, a tab and a closing brace. Example: a set of
		// ISCSI and NAS gives a block with tab-ISCSI-tab-NAS on one line, in the set's iteration
		// order.
		buf.append(", dependent Features=");
		if (this.dependentFeatures == null || this.dependentFeatures.isEmpty()) {
			buf.append("{}");
		} else {
			buf.append("{\n");
			for (final Feature dependentFeature : this.dependentFeatures) {
				buf.append('\t').append(dependentFeature);
			}
			buf.append("\n\t}");
		}
		buf.append(", required Features=");
		if (this.requiredFeatures == null || this.requiredFeatures.isEmpty()) {
			buf.append("{}");
		} else {
			buf.append("{\n");
			for (final Feature requiredFeature : this.requiredFeatures) {
				buf.append('\t').append(requiredFeature);
			}
			buf.append("\n\t}");
		}
		return buf.toString();
	}
}
