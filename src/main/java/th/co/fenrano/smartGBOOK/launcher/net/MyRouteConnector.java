/*
 * Fetches route lists from a server over HTTP and turns the XML reply into FormItems for display.
 * requestGetReceives sends a fixed request and returns either the raw reply or an HTTP-layer error
 * code as text. receiveGetList takes that string, passes error codes straight through, and
 * otherwise walks the XML with a pull parser, choosing actions by element depth and a set of
 * "inside this element" flags. Each MYRT_INF_LST with a title becomes one title FormItem whose
 * "receives" entry holds its via points sorted by via number, followed by its destinations.
 * Callers reach both methods through the single instance returned by getInstance.
 */
package th.co.fenrano.smartGBOOK.launcher.net;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import me.co.tsp.lconnectme.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.form.FormItem;
import th.co.fenrano.smartGBOOK.launcher.util.Log4z;
import th.co.fenrano.smartGBOOK.launcher.util.Utility;

public class MyRouteConnector {
    private final static String ITEM_SEP = ":";
    public final static String RESULT_OK = "0000";
    public final static String RESULT_NO_DATA = "1001";

    /**
     * These are used as regular expressions with String.matches, so each dot matches any single
     * character: any 12-character code that starts with 0003 and ends with 0000 counts as success.
     */
    private final static String RESULT_FULL_OK = "0003....0000";
    private final static String RESULT_FULL_NO_DATA = "2003....1001";

    /**
     * Created when the class loads; the private constructor makes getInstance the only way to
     * reach it and fetches the HttpConnector instance once.
     */
    private static MyRouteConnector connector = new MyRouteConnector();
    private HttpConnector httpConnector = null;
    private MyRouteConnector() {
        httpConnector = HttpConnector.getInstance();
    }
    public static MyRouteConnector getInstance() {
        return connector;
    }

    /**
     * Returns the reply body on success and the error code as decimal text on a network or HTTP
     * failure. Any other result code gives an empty string, which receiveGetList treats as no
     * input.
     */
    public String requestGetReceives(Context context) {
        String result = "";

        String sndXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
        // The datum and unit requested here are the same values that receiveGetList requires in
        // the reply's USR_POS_DTM and USR_POS_UNT.
        sndXml += "<SMGBML><COMMON></COMMON><GET_MYRT><USR_POS_DTM>wgs</USR_POS_DTM><USR_POS_UNT>deg</USR_POS_UNT></GET_MYRT></SMGBML>";
        
        StringBuilder sb = new StringBuilder();
        int httpResultCode = httpConnector.requestXml(sb, "03-LT-004", sndXml, context);
        // status codes 30 and 31 are passed on to the caller as text
        if (httpResultCode == HttpConnector.RESULT_OK)
            result = sb.toString();
        else if(httpResultCode == HttpConnector.RESULT_NETWORK_ERROR)
            result = Integer.toString(HttpConnector.RESULT_NETWORK_ERROR);
        else if(httpResultCode == HttpConnector.RESULT_HTTP_ERROR)
            result = Integer.toString(HttpConnector.RESULT_HTTP_ERROR);

        return result;
    }
    
    /**
     * Returns RESULT_OK, RESULT_NO_DATA, another server result code, a passed-through error code,
     * an exception label, or an empty string when the input is empty or the reply fails a check.
     * outList is cleared first, so nothing from an earlier call survives.
     */
    public String receiveGetList(String xmlStr, ArrayList<FormItem> outList) {
    	String result = "";
    	
    	// These three lists hold the current MYRT_INF_LST only. vias keeps each via's number at
    	// the same index as that via's item in receivesList.
    	ArrayList<FormItem> destinations = new ArrayList<FormItem>();
    	ArrayList<FormItem> receivesList = new ArrayList<FormItem>();
    	ArrayList<Integer> vias = new ArrayList<Integer>();
    	outList.clear();
    	
     	if (xmlStr == null || xmlStr.equals(""))
    		return result;
     	
     	// Error codes from requestGetReceives come back unchanged, so the caller can tell them
     	// apart from parse results.
     	if (xmlStr.equals(Integer.toString(HttpConnector.RESULT_NETWORK_ERROR)))
    		return xmlStr;
     	else if(xmlStr.equals(Integer.toString(HttpConnector.RESULT_HTTP_ERROR)))
     		return xmlStr;
     	
     	Log4z.trace(xmlStr);
    	
    	XmlPullParser parser = Xml.newPullParser();
 
	    try {
	    	parser.setInput(new StringReader(xmlStr));
	    	
	    	int eventType = parser.getEventType();
	    	// At an END_TAG the parser reports the same depth as the matching START_TAG, so both
	    	// branches below key on the same level numbers, with the root at depth 1.
	    	int eventDepth = parser.getDepth();

	    	String seqNo = null;
	    	String address = null;
	    	String name = null;
	    	String st_name = null;
	    	String date = null;
	    	String iconId = null;
	    	String lat = null;
	    	String lon = null;
	    	String tel = null;
	    	String comment = null;
	    	String myroute_title = null;
	    	boolean mapinfo = false;
	    	boolean resultinfo = false;
	    	boolean destination_flag = false;
	    	// Depth alone does not say which parent a child belongs to. These flags record the
	    	// enclosing element: they are set on its start tag and cleared on its end tag.
	    	boolean result_flag = false;
	    	
	    	while (eventType != XmlPullParser.END_DOCUMENT) {
	    		
		    	if (eventType == XmlPullParser.START_TAG) {
		            String tagName = parser.getName();
		    		if (eventDepth == 1) {   	// <SMGBML>
		    			// Each break here and below leaves the whole while loop, so parsing stops
		    			// and result keeps whatever it holds at that moment.
		    			if (!tagName.equals("SMGBML"))
		    				break;
		    		} else if (eventDepth == 2) {
		    			if (tagName.equals("RESULT")) 
		    				result_flag = true;
		    			else if (tagName.equals("MYRT_RES_INF")) 
		    				resultinfo = true;
		    		} else if(eventDepth == 3) {
		    			if ((result_flag == true) && (tagName.equals("RES_CD"))) {
		    				String code = parser.nextText();
		    				Log4z.trace("result　　 :" + code);
		    				// Success only sets result, and parsing continues. Any other code ends
		    				// parsing, with the no-data pattern mapped to RESULT_NO_DATA.
		    				if (code.matches(RESULT_FULL_OK)) {
		    					result = RESULT_OK;
		    				} else {
		    					if (code.matches(RESULT_FULL_NO_DATA))
		    						code = RESULT_NO_DATA;
		    					result = code;
		    					break;
		    				}
		    			} else if(resultinfo == true) {
		    				if (tagName.equals("USR_POS_DTM")) {
		    					String ust = parser.nextText();
		    					if (!ust.equals("wgs")) {
		    						Log4z.fatal("wrong USER_POS_DTM[" + ust + "] " + " Constants:" + "wgs");
		    						outList.clear();
		    						result = "";
		    						break;
		    					}
		    				} else if (tagName.equals("USR_POS_UNT")) {
		    					String ust = parser.nextText();
		    					if (!ust.equals("deg")) {
		    						Log4z.fatal("wrong USER_POS_UNIT[" + ust + "] " + " Constants:" + "deg");
		    						outList.clear();
		    						result = "";
		    						break;
		    					}
		    				} else if (tagName.equals("MYRT_INF_NUM")) {
		    					String nums = parser.nextText();
		    					// A non-numeric count throws NumberFormatException, which the last
		    					// catch handles. A count of zero stops parsing and leaves result
		    					// as RES_CD set it, for example RESULT_OK. A negative count
		    					// empties the result.
		    					int len = Integer.parseInt(nums);
		    					if (len >= 0) {
		    						if (len == 0) {
		    							outList.clear();
		    							break;
		    						}
		    					} else {
		    						Log4z.fatal("wrong MYRT_INF_NUM[" + nums + "] " + " Constants:" + "deg");
		    						outList.clear();
		    						result = "";
		    						break;
		    					}
		    				} else if (tagName.equals("MYRT_INF_LST")) {
		    					// Resetting per list keeps entries from the previous list out of
		    					// this one; earlier lists are already stored as clones.
		    					destinations.clear();
		    					receivesList.clear();
		    					vias.clear();
		    					destination_flag = true;
		    					myroute_title = null;
		    					date = null;
		    				}
		    			}
		    		} else if(eventDepth == 4) {
		    			if ( (resultinfo == true) && (destination_flag == true) ) {
		    				if (tagName.equals("MYRT_TITLE")) {
		    					myroute_title = parser.nextText();
		    				} else if (tagName.equals("MYRT_CRE_DT")) {
		    					date = parser.nextText();
		    				} else if (tagName.equals("MYRT_DETL_LST")) {
		    					mapinfo = true;
		    					// Each detail block starts blank, so a field missing from one
		    					// block is not inherited from the block before it.
		    					iconId = seqNo = name = address = lat = lon = tel = comment = st_name = null;
		    				}
		    			}
		    		} else if(eventDepth == 5) {
		    			if (resultinfo == true) {
		    				if (destination_flag == true) {
		    					if (mapinfo == true) {
		    						// nextText leaves the parser on the element's end tag, which
		    						// the following parser.next skips. These leaf end tags
		    						// therefore never reach the END_TAG branch.
		    						if (tagName.equals("MYRT_SEQ_NO")) {
		    							seqNo = parser.nextText();
		    						} else if (tagName.equals("MYRT_ICN_ID")) {
		    							iconId = parser.nextText();
		    						} else if (tagName.equals("MYRT_NAM")) {
		    							name = parser.nextText();
		    						} else if (tagName.equals("MYRT_ADR")) {
		    							address = parser.nextText();
		    						} else if (tagName.equals("MYRT_TEL")) {
		    							tel = parser.nextText();
		    						} else if (tagName.equals("MYRT_TXT")) {
		    							comment = parser.nextText();
		    						}  else if (tagName.equals("MYRT_LAT")) {
		    							lat = parser.nextText();
		    						} else if (tagName.equals("MYRT_LON")) {
		    							lon = parser.nextText();
		    						} else if (tagName.equals("MYRT_BY_WY_NO")) {
		    							st_name = parser.nextText();
		    						}
		    					}
		    				}
		    			}
                    }
		    	} else if(eventType == XmlPullParser.END_TAG) {
	    			String tagName = parser.getName();
	    			if (eventDepth == 2) {
	    				if (tagName.equals("RESULT")) 
	    					result_flag = false;
	    	    		else if (tagName.equals("MYRT_RES_INF")) 
	    	    			resultinfo = false;
	    		    } else if (eventDepth == 3) {
	    		    	if (tagName.equals("MYRT_INF_LST")) {
	    		    		// A list without a MYRT_TITLE adds nothing to outList.
	    		    		if (myroute_title != null) {
	    		    			// The count is vias plus destinations minus one; for example, two
	    		    			// vias and one destination give 2. With no vias, group stays
	    		    			// empty.
	    		    			String group = null;
	    		    			if (receivesList.size() > 0) // show receives count
									group = AppMain.getApp().getString(R.string.sgm_myroute_receiv_1)
									+ Integer.toString(receivesList.size() + destinations.size() - 1)
									+ AppMain.getApp().getString(R.string.sgm_myroute_receiv_2);
		    		    		if (group == null)
		    		    			group = "";
		    					
	 							// There are three outcomes. With destinations, or with vias only,
	 							// the title item gets type "myroute-item" and a receives list;
	 							// with neither, it gets a null type and no receives entry.
	 							if (destinations.size() > 0) {
	 	    						FormItem formItem = new FormItem(
	    		    					"title" + outList.size(),
	    		    					myroute_title,     		// name
	    		    					group,             		// address
	    		    					date,              		// createDateTime
	    		    					Utility.formatDate(date), 	// formatedDateTime
	    		    					"myroute-item", 		// type
	    		    					0                		// favoriteId
	    		    				);

		 							// Destinations are appended after all vias and numbered by the
		 							// position they take. With two vias, the first destination
		 							// gets sequence number 3 and the second gets 4.
		 							for (int i = 0; i < destinations.size(); i++) {		    							
		    							FormItem dest = destinations.get(i);
		    							MapInfo.setMapSeqNo(dest, Integer.toString(1 + receivesList.size()));
		    							receivesList.add(dest);
		    						}
		 							// ArrayList.clone makes a shallow copy, so clearing
		 							// receivesList at the next MYRT_INF_LST leaves the stored list
		 							// intact while the FormItems themselves are shared.
		 							formItem.map.put("receives", receivesList.clone());
		 							outList.add(formItem);
								} else {
									if (receivesList.size() > 0) {
			    						FormItem formItem = new FormItem(
	    	    		    					"title" + outList.size(),
	    	    		    					myroute_title,     		// name
	    	    		    					group,             		// address
	    	    		    					date,              		// createDateTime
	    	    		    					Utility.formatDate(date), 	// formatedDateTime
	    	    		    					"myroute-item", 		// type
	    	    		    					0                		// favoriteId
	    	    		    				);
	    								formItem.map.put("receives", receivesList.clone());
	    								outList.add(formItem);
	    								
	    							} else
	    								outList.add(new FormItem(
	    	    		    					"title" + outList.size(),
	    	    		    					myroute_title,     		// name
	    	    		    					group,             		// address
	    	    		    					date,              		// createDateTime
	    	    		    					Utility.formatDate(date), 	// formatedDateTime
	    	    		    					null,		    		// type
	    	    		    					0                		// favoriteId
	    	    		    				));
	    						}
	    		    		}
						    
	    		    		destination_flag = false;
	    		    	}
	    		    } else if (eventDepth == 4) {
	    		    	if(tagName.equals("MYRT_DETL_LST")) {
	    					mapinfo = false;
	    		    		// A detail block with no sequence number, name or address is dropped;
	    		    		// otherwise any of these that are missing become empty strings.
	    		    		if ((seqNo != null) || (name != null) || (address != null)) {
	    		    			if (seqNo == null) seqNo = "";
	    		    			if (name == null) name = "";
	    		    			if (address == null) address = "";
	    		    			
	    	    		    	// A non-empty MYRT_BY_WY_NO marks a via point; blocks without it
	    	    		    	// are treated as destinations.
	    	    		    	if ((st_name != null) && (!st_name.equals(""))) {
	    	    		    		FormItem formItem = new FormItem(
	    	    		    					seqNo, 
	    	    		    					name, 
	    	    		    					address, 
	    	    		    					date,
	    	    		    					Utility.formatDate(date), 
	    	    		    					null,
	    	    		    					0
	    	    		    				);
	    		    		    		formItem.map.put("header", AppMain.getApp().getString(R.string.sgm_via) +  st_name + ":");

	    		    		    		MapInfo.setPassMapInfo(formItem, iconId, lat, lon, tel, comment, null, st_name);

	    		    		    		// st_name must parse as an integer; otherwise the
	    		    		    		// exception ends parsing and the result becomes the
	    		    		    		// generic exception label.
	    		    		    		int st_no = Integer.parseInt(st_name);

	    		    		    		// keep via points sorted by their number
	    		    		    		if(vias.size() == 0) {
	    		    		    			receivesList.add(formItem);
	    		    		    			vias.add(st_no);
	    		    		    		} else if(vias.get(vias.size() - 1) < st_no) {
	    		    		    			receivesList.add(formItem);
	    		    		    			vias.add(st_no);
	    		    		    		} else {
	    		    		    			// The item goes in before the first larger number. For
	    		    		    			// example, vias [1, 3] with st_no 2 inserts at index
	    		    		    			// 1, giving [1, 2, 3]. A number equal to existing ones
	    		    		    			// goes after them, and if nothing is larger the check
	    		    		    			// after the loop appends it.
	    		    		    			int ii;
	    		    		        		for(ii = 0; ii < vias.size(); ii++) 
	    		    		        			if (vias.get(ii) > st_no) {
	    		    		        				vias.add(ii,st_no);
	    		    		        				receivesList.add(ii,formItem);
	    		    		        				break;
	    		    		        			}
	    		    		        		if (ii >= vias.size()) {
	    		    		        			receivesList.add(formItem);
	    		    		        			vias.add(st_no);
	    		    		        		}	
	    		    		    		}
	    		    		    	} else {
		    		    				FormItem formItem = new FormItem(
		    		    					seqNo, 
		    		    					name, 
		    		    					address, 
		    		    					date,
		    		    					Utility.formatDate(date), 
		    		    					null,
		    		    					0
		    		    				);
		    		    				formItem.map.put("header", AppMain.getApp().getString(R.string.sgm_destination) + ":");
			    		    			MapInfo.setDistMapInfo(formItem, iconId, lat, lon, tel, comment, null, "100");
		    		    				
		    		    				// Destinations are held apart so they can be appended
		    		    				// after the sorted vias when the list ends.
		    		    				destinations.add(formItem); // dest leter..
	    		    		    	}
	    		    			}
		    		    }
	    		    }
		    	}
		    	eventType = parser.next();
	    		eventDepth = parser.getDepth();
	    	}
	    } catch (IOException e) {
	    	Log4z.fatal(e, "MyRouteConnector.receiveGetList");
	    	result = "ioexception";
	    } catch(XmlPullParserException e) {
	    	Log4z.fatal(e, "MyRouteConnector.receiveGetList");
	    	result = "xmlpullparserexception";
	    } catch(Exception e) {
	    	Log4z.fatal(e, "MyRouteConnector.receiveGetList");
	    	result = "othreexception";
	    } 

     	Log4z.trace("### MyRouteConnector.receiveGetList result: " + result + " size:" + outList.size());
     	return result;
    }

	
}
