/*
 * Builds an inventory view of the resources of one type: doQuery scans the container's resource
 * map and, for each resource whose type matches, fills an AttributesResource with its id, name,
 * type, location parameter and the value and unit of its Capacity state at the current time.
 * getResult hands back the list from the latest run.
 */
package com.weltavex.core.base.query.special;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.query.AbstractRSPQuery;
import com.weltavex.core.base.query.RSPNavigator;
import com.weltavex.core.base.query.RSPSelector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PPSInventoryQuery extends AbstractRSPQuery<PPSInventoryQuery.AttributesResource> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Flat snapshot of one resource, filled field by field in doQuery and read through its
	 * getters.
	 */
	public class AttributesResource implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		public String name;
		public String type;
		public String location;
		public double currentCapacity;
		public String currentCapacityUOM;
		
		public double getCurrentCapacity() {
			return currentCapacity;
		}
		
		public String getId() {
			return id;
		}
		
		public String getLocation() {
			return location;
		}
		
		public String getName() {
			return name;
		}
		
		public String getType() {
			return type;
		}
		
		public String getCurrentCapacityUOM() {
			return currentCapacityUOM;
		}
	}

	
	private List<PPSInventoryQuery.AttributesResource> result = new ArrayList<PPSInventoryQuery.AttributesResource>();

	private String resourceType;


	/**
	 * The type given here is matched with equals, so case and spacing must agree exactly.
	 */
	public PPSInventoryQuery(String resourceType) {
		this.resourceType = resourceType; 
	}
	
	public PPSInventoryQuery() {
		// With the empty type, only resources whose type is the empty string are listed.
		this("");
	}

	/**
	 * Keeps resources whose type equals resourceType exactly; the navigator, comparator and
	 * selectors are ignored. The field is replaced on each call, so repeated calls do not
	 * accumulate entries.
	 */
	@Override
	public List<PPSInventoryQuery.AttributesResource> doQuery() {
		result = new ArrayList<PPSInventoryQuery.AttributesResource>();
		List<Resource> resources = RSPContainerHelper.getResourceMap(true).asList();
		for (Resource r : resources) {
			if(r.getType().equals(resourceType)){
				AttributesResource attributesResource = new AttributesResource();
				attributesResource.id = r.getId();
				attributesResource.name = r.getName();
				attributesResource.type = r.getType();
				attributesResource.location = getLocation(r);
				// Capacity is read at the moment of the call, so two runs can report different
				// values for the same resource.
				attributesResource.currentCapacity = getCurrentCapacity(r);
				attributesResource.currentCapacityUOM = getCurrentCapacityUOM(r);
				result.add(attributesResource);
			}
		}
		return result;
	}

	/**
	 * Affects the next doQuery only; the current result is left as it is.
	 */
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	@Override
	public List<PPSInventoryQuery.AttributesResource> getResult() {
		// Empty before the first doQuery, then the list built by the latest run.
		return result;
	}

	@Override
	public void setNavigator(RSPNavigator<PPSInventoryQuery.AttributesResource> navigator) {
		
	}

	@Override
	public void setComparator(Comparator<PPSInventoryQuery.AttributesResource> comparator) {
		
	}

	@Override
	public void addANDSelector(RSPSelector<PPSInventoryQuery.AttributesResource> selector){
		
	}

	@Override
	public void addORSelector(RSPSelector<PPSInventoryQuery.AttributesResource> selector){
		
	}
	
	private String getLocation(Resource r) {
		// Falls back to the empty string when the resource has no location management parameter.
		StringParameter tempParam = (StringParameter)r.getManagementData().getParameterBy("location");
		String location = "";
		if(tempParam != null){
			location = tempParam.getValue();
		}
		return location;
	}
	
	/**
	 * Returns the Capacity state's value at the current system time, or 0.0 when the resource has
	 * no Capacity state.
	 */
	private double getCurrentCapacity(Resource r) {
		double value = 0.0;
		long now = System.currentTimeMillis();
		FloatState float1 = (FloatState) r.getStateVariableBy("Capacity");
		if (float1 != null) {
			value = ((FloatValue) float1.getValueAt(now)).getValue();
		}
		return value;
	}

	private String getCurrentCapacityUOM(Resource r) {
		// Returns the unit of the Capacity state, or the empty string when the resource has none.
		FloatState float1 = (FloatState) r.getStateVariableBy("Capacity");
		if (float1 != null) {
			if ("None".equals(float1.getUom())) {
				return float1.getUom();
			} else {
				return float1.getUom();
			}
		}
		return "";
	}
}
