/*
 * Builds a namespaced search query as XML text from a source filter, an optional relation filter
 * and optional destination filters. The constructor stores the three inputs and the setters store
 * optional paging and point-in-time values. createSearchQuery then builds a fresh DOM document: a
 * root search element with namespace and schema attributes, one source element, and then either
 * the relation and destination elements or the paging and time elements. Every element goes
 * through createElement, which reads the shared document field, so the helpers only work once
 * createSearchQuery has created it. print serialises that document to an indented string.
 */
package se.ixvotia.ida.goat.main.search;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.ixvotia.ida.goat.models.ModelID;

public class SearchXMLBuilder {

	/**
	 * Prefix put before every element name; the root binds it to the query namespace through an
	 * xmlns:s attribute.
	 */
	private static final String SHIELDSNS_TAG = "s";
	private static final String SEARCH_TAG="search";

	/**
	 * Root attributes: the schema-instance prefix, the binding for the s prefix, and the schema
	 * location value read through the schema-instance prefix.
	 */
	private static final String XMLNS_XSI="xmlns:xsi";
	private static final String XMLNS_XSI_VALUE="http://www.w3.org/2001/XMLSchema-instance";
	private static final String XMLNS="xmlns";
	private static final String XMLNS_VALUE="http://www.shields-project.eu/svrs";
	private static final String SCHEMA_LOCATION = "xsi:schemaLocation";
	private static final String SCHEMA_LOCATION_VALUE="http://www.shields-project.eu/svrs SearchQuerySchema.xsd";


	/**
	 * Replaced on each createSearchQuery call and read afterwards by print and createElement; null
	 * until the first call.
	 */
	private Document document =null;
	private SearchData sourceData;
	private SearchRelationData relationData;
	private ArrayList<SearchData> destinationsData;
	private SimpleDateFormat formatter;

	/**
	 * Null and -1 mean unset: createAdditionalTags writes a tag only for a non-null date or for a
	 * value of zero or more.
	 */
	private Date stateAtTime = null;
    private int startFromResult = -1;
    private int returnedResults = -1;

	/**
	 * sourceData must be non-null, because createSourceTagContent reads it without a check;
	 * relationData and destinationsData may each be null.
	 */
	public SearchXMLBuilder(SearchData sourceData, SearchRelationData relationData, ArrayList<SearchData> destinationsData){

		// Shared by every date tag; the pattern has no zone field, so each caller appends the
		// offset text itself.
		formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+01:00")); // the zone of the +01:00 each date is written with
		this.sourceData = sourceData;
		this.relationData = relationData;
		this.destinationsData=destinationsData;

	}

	/**
	 * Each call starts a new document, so calling it again after changing the setters yields a
	 * query that reflects the new values.
	 */
	public String createSearchQuery(){

		 DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		 docFactory.setNamespaceAware(true);
			try {
				DocumentBuilder docBuilder;
				docBuilder = docFactory.newDocumentBuilder();
				document = docBuilder.newDocument();
				Element xml = document.createElement(SHIELDSNS_TAG+":"+SEARCH_TAG);
				xml.setAttribute(XMLNS_XSI,XMLNS_XSI_VALUE);
				xml.setAttribute(XMLNS+":"+SHIELDSNS_TAG,XMLNS_VALUE);
				xml.setAttribute(SCHEMA_LOCATION,SCHEMA_LOCATION_VALUE);
				document.appendChild(xml);
				// The source element is appended even when none of its filters is set, which
				// leaves an empty source tag.
				Element sourceElement = createElement("source");
				xml.appendChild(sourceElement);
				createSourceTagContent(sourceElement);

				// Paging and point-in-time tags are written only when both relationData and
				// destinationsData are null; an empty destination list still counts as given, so
				// it suppresses them too.
				if(relationData==null && destinationsData==null){
				    createAdditionalTags(xml);
				}else{
    				// createRelationTag writes the type without checking it, so a relation with a
    				// null type is skipped whole.
    				if (relationData!=null && relationData.getRelationType()!=null) {
    					createRelationTag(xml);
    				}
    				if(destinationsData!=null && !destinationsData.isEmpty()){
    					int size=destinationsData.size();
    					// Destinations are written in list order after the relation;
    					// createDestinationTag still drops any destination that has no filter set.
    					for(int i=0; i<size; ++i){
    					    SearchData destinationData = destinationsData.get(i);
    						createDestinationTag(destinationData,xml);
    					}
    				}
				}

			} catch (ParserConfigurationException e) {
			}
			return this.print();
	}

	private void createAdditionalTags(Element xml) {
        //format the date to xsd:datetime format
        if(stateAtTime != null){
            Element stateAtTimeElement = createElement("stateattime");
            // The formatter renders the date in the +01:00 zone and the suffix is appended, giving
            // text shaped like yyyy-MM-ddTHH:mm:ss+01:00.
            stateAtTimeElement.setTextContent(formatter.format(stateAtTime)+"+01:00");
            xml.appendChild(stateAtTimeElement);
        }
        // The test is > -1, so 0 is written: setStartFromResult(0) yields a startfromresult tag
        // with text 0.
        if(startFromResult > -1){
            Element startFromResultElement = createElement("startfromresult");
            startFromResultElement.setTextContent(String.valueOf(startFromResult));
            xml.appendChild(startFromResultElement);
        }
        if(returnedResults > -1){
            Element returnedResultsElement = createElement("returnedresults");
            returnedResultsElement.setTextContent(String.valueOf(returnedResults));
            xml.appendChild(returnedResultsElement);
        }
    }

    private void createDestinationTag(SearchData destinationData, Element xml){
		// Built detached and attached to the root only at the end, once it is known to have
		// children.
		Element destinationElement=createElement("destination");
		//Specify if you want a particular resource type to be in the destination results
		if(destinationData.getResourceType()!=null){
			Element destinationType=createElement("destinationtype");
			destinationType.setTextContent(destinationData.getResourceType());
			destinationElement.appendChild(destinationType);
		}
		//only resources that were modified after a particular date can be the destination
		Date newerThan=destinationData.getNewerThan();
		if(newerThan!=null){
			Element destinationNewerThan=createElement("destinationnewerthan");
			destinationNewerThan.setTextContent(formatter.format(newerThan)+"+01:00");
			destinationElement.appendChild(destinationNewerThan);
		}
		//restrict the destination results to the specified mimetypes
		if(destinationData.getMimeType()!=null){
			Element destinationMimeType=createElement("destinationmimetype");
			destinationMimeType.setTextContent(destinationData.getMimeType());
			destinationElement.appendChild(destinationMimeType);
		}
		//filter the destination results by a search text
		SearchTextData searchTextData=destinationData.getSearchText();
		if(searchTextData!=null && searchTextData.getText()!=null && !searchTextData.getText().equals("")){
			Element destinationSearchText=createElement("destinationsearchtext");
			// Only the value 1 adds the attribute; any other value leaves it off rather than
			// writing 0.
			if(searchTextData.getCaseSensitive()==1)
			destinationSearchText.setAttribute("casesensitive","1");
			if(searchTextData.getScope()!=null){
				destinationSearchText.setAttribute("scope",searchTextData.getScope());
			}
			destinationSearchText.setTextContent(searchTextData.getText());
			destinationElement.appendChild(destinationSearchText);
		}
		//restrict the destination results to the given resource ids
		ArrayList<ModelID> destinationIDs=destinationData.getResourcesIDs();
		if(destinationIDs!=null && !destinationIDs.isEmpty()){
			//create the element containing resource ids
			Element destinationResIDSet=createElement("destinationresidset");
			destinationElement.appendChild(destinationResIDSet);
			//create resource id elements
			int size=destinationIDs.size();
			for(int j=0; j<size;++j){
				ModelID modelID=destinationIDs.get(j);
				createResIDElement(destinationResIDSet,modelID);
			}
		}
		// A destination whose type, date, mime type, text and ids are all unset has no children
		// and is left out of the query.
		NodeList nodeList=destinationElement.getChildNodes();
		if(nodeList.getLength()>0)
		xml.appendChild(destinationElement);
	}

	/**
	 * Each id becomes a resid element under the given set element, holding the id's string form
	 * and, when positive, its version.
	 */
	private void createResIDElement(Element resIDSet, ModelID modelID){
		Element resID=createElement("resid");
		resIDSet.appendChild(resID);
		Element resUUID=createElement("resuuid");
		resUUID.setTextContent(modelID.getId().toString());
		resID.appendChild(resUUID);
		int version=modelID.getVersion();
		// Versions of 0 or below are omitted, so an id with version 0 is sent as its uuid only.
		if(version>0){
			Element resVersion=createElement("resversion");
			resVersion.setTextContent(String.valueOf(version));
			resID.appendChild(resVersion);
		}
	}

	/**
	 * The caller must ensure relationType is non-null; direction and specialisation are optional
	 * and follow the type in that order.
	 */
	private void createRelationTag(Element xml){
		Element relationElement=createElement("relation");
		xml.appendChild(relationElement);

		Element relationType=createElement("relationtype");
		relationType.setTextContent(relationData.getRelationType());
		relationElement.appendChild(relationType);

		if(relationData.getRelationDirection()!=null){
			Element relationDirection=createElement("relationdirection");
			relationDirection.setTextContent(relationData.getRelationDirection());
			relationElement.appendChild(relationDirection);
		}

		if(relationData.getRelationSpecialization()!=null){
			Element relationSpecialization=createElement("relationspecialisation");
			relationSpecialization.setTextContent(relationData.getRelationSpecialization());
			relationElement.appendChild(relationSpecialization);
		}

	}

	/**
	 * Uses the same steps as createDestinationTag with source-prefixed tag names, except that the
	 * caller has already attached the source element.
	 */
	private void createSourceTagContent(Element sourceElement){
			//Specify if you want a particular resource type to be in the source results
			if(sourceData.getResourceType()!=null){
				Element sourceElementType=createElement("sourcetype");
				sourceElementType.setTextContent(sourceData.getResourceType());
				sourceElement.appendChild(sourceElementType);
			}
			//only resources that were modified after a particular date can be the source
			Date newerThan=sourceData.getNewerThan();
			if(newerThan!=null){
				Element sourceElementNewerThan=createElement("sourcenewerthan");
				sourceElementNewerThan.setTextContent(formatter.format(newerThan)+"+01:00");
				sourceElement.appendChild(sourceElementNewerThan);
			}
			//restrict the source results to the specified mimetypes
			if(sourceData.getMimeType()!=null){
				Element sourceElementMimeType=createElement("sourcemimetype");
				sourceElementMimeType.setTextContent(sourceData.getMimeType());
				sourceElement.appendChild(sourceElementMimeType);
			}
			//filter the source results by a search text
			SearchTextData searchTextData=sourceData.getSearchText();
			if(searchTextData!=null && searchTextData.getText()!=null && !searchTextData.getText().equals("")){
				Element sourceElementSearchText=createElement("sourcesearchtext");
				if(searchTextData.getCaseSensitive()==1)
				sourceElementSearchText.setAttribute("casesensitive","1");
				if(searchTextData.getScope()!=null){
					sourceElementSearchText.setAttribute("scope",searchTextData.getScope());
				}
				sourceElementSearchText.setTextContent(searchTextData.getText());
				sourceElement.appendChild(sourceElementSearchText);
			}
			//restrict the source results to the given resource ids
			ArrayList<ModelID> sourceIds=sourceData.getResourcesIDs();
			if(sourceIds!=null && !sourceIds.isEmpty()){
				//create the element containing resource ids
				Element sourceResIDSet=createElement("sourceresidset");
				sourceElement.appendChild(sourceResIDSet);
				//create resource id elements
				int size=sourceIds.size();
				for(int i=0; i<size;++i){
					ModelID modelID=sourceIds.get(i);
					createResIDElement(sourceResIDSet,modelID);
				}
			}
	}




	/**
	 * Uses a prefixed qualified name rather than a namespace-aware call, so the element's
	 * namespace in the output text comes from the prefix declaration on the root.
	 */
	private Element createElement(String TagName){
		return document.createElement(SHIELDSNS_TAG+":"+TagName);
	}

	/**
	 * Serialises the current document with indentation; on a TransformerException the trace is
	 * printed and whatever the writer holds so far, possibly nothing, is returned.
	 */
	public String print(){
		 StringWriter stringOut = new StringWriter();
		 try {
			Transformer serial = TransformerFactory.newInstance().newTransformer();
			serial.setOutputProperty(OutputKeys.INDENT, "yes");
			serial.transform(new DOMSource(document), new StreamResult(stringOut));
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return stringOut.toString();
	}
	/**
	 * Read only by createAdditionalTags, so it must be set before createSearchQuery and takes
	 * effect only when no relation or destinations were given.
	 */
	public void setStateAtTime(Date stateAtTime) {
        this.stateAtTime = stateAtTime;
    }

    /**
     * Same timing rule as setStateAtTime; any value below 0 leaves the tag out.
     */
    public void setStartFromResult(int startFromResult) {
        this.startFromResult = startFromResult;
    }

    public void setReturnedResults(int returnedResults) {
        this.returnedResults = returnedResults;
    }

}
