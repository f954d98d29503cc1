/*
 * Checks MyRouteConnector: fetching the routes of a user signed in through HttpConnector, and
 * parsing route XML with receiveGetList into FormItems in the list field. Each parse leaves the
 * list holding only that answer's routes, empty when the answer fails or has none.
 */
package th.co.fenrano.smartGBOOK.launcher.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import th.co.fenrano.smartGBOOK.launcher.form.FormItem;

@RunWith(RobolectricTestRunner.class)
public class MyRouteConnectorTest {
    /**
     * JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final ArrayList<FormItem> list = new ArrayList<>();

    /** Signs in at the stand-in, then asks for the user's routes and parses them into list. */
    private String receivesOf(String userId, String password) {
        // The route request is answered for the user this login signed in, so it must come first.
        HttpConnector.getInstance().requestXml(new StringBuilder(), "xx-LI-001", "<SMGBML><COMMON></COMMON><LOGIN><USR_ID>" + userId
                + "</USR_ID><USR_PW>" + password + "</USR_PW></LOGIN></SMGBML>", RuntimeEnvironment.getApplication());
        String xml = MyRouteConnector.getInstance().requestGetReceives(RuntimeEnvironment.getApplication());
        return MyRouteConnector.getInstance().receiveGetList(xml, list);
    }

    private String parse(String dtm, String num, String routes) {
        // The routes are wrapped in a fixed success result; only the position datum, the route
        // count and the route elements vary.
        return MyRouteConnector.getInstance().receiveGetList("<SMGBML><RESULT><RES_CD>0003LT040000</RES_CD></RESULT><MYRT_RES_INF><USR_POS_DTM>"
                + dtm + "</USR_POS_DTM><USR_POS_UNT>deg</USR_POS_UNT><MYRT_INF_NUM>" + num + "</MYRT_INF_NUM>" + routes + "</MYRT_RES_INF></SMGBML>", list);
    }

    private static String route(String title, String points) {
        return "<MYRT_INF_LST>" + title + "<MYRT_CRE_DT>20261201093000</MYRT_CRE_DT>" + points + "</MYRT_INF_LST>";
    }

    private static String point(String name, String via) {
        return "<MYRT_DETL_LST><MYRT_NAM>" + name + "</MYRT_NAM>" + via + "</MYRT_DETL_LST>";
    }

    @SuppressWarnings("unchecked")
    private static List<FormItem> receives(FormItem route) {
        return (List<FormItem>) route.map.get("receives");
    }

    @Test
    public void receivesTheSignedInUsersRoutesWithViasInOrderThenDestinations() {
        assertEquals(MyRouteConnector.RESULT_OK, receivesOf("U0001", "pass0001"));
        assertEquals(2, list.size());
        FormItem office = list.get(0);
        assertEquals("Office", office.name);
        assertEquals("myroute-item", office.type);
        // The address counts the vias, and the creation time is shown as yyyy/MM/dd HH:mm.
        assertEquals("Via points (2)", office.address);
        assertEquals("2026/12/01 09:30", office.formatedDateTime);
        List<FormItem> points = receives(office);
        // Vias come first in order, then the destination last, with its own header and the next
        // sequence number.
        assertEquals(3, points.size());
        assertEquals("Cafe", points.get(0).name);
        assertEquals("Via 1:", points.get(0).map.get("header"));
        assertEquals("Fuel station", points.get(1).name);
        assertEquals("2", points.get(1).map.get("seqNo"));
        assertEquals("Office", points.get(2).name);
        assertEquals("Destination:", points.get(2).map.get("header"));
        assertEquals("3", points.get(2).map.get("seqNo"));
        assertEquals("04 000 0000", points.get(2).map.get("tel"));

        FormItem beach = list.get(1);
        // A route without vias has an empty address and its only point gets sequence number 1.
        assertEquals("", beach.address);
        assertEquals("1", receives(beach).get(0).map.get("seqNo"));
    }

    @Test
    public void oneNotSignedInGetsTheHttpErrorAndAUserWithoutRoutesNoData() {
        // A refused login returns "31" from the HTTP request instead of a route result.
        assertEquals("31", receivesOf("U0002", "wrong"));
        // A signed-in user without routes gets RESULT_NO_DATA and an empty list.
        assertEquals(MyRouteConnector.RESULT_NO_DATA, receivesOf("U0002", "pass0002"));
        assertTrue(list.isEmpty());
    }

    @Test
    public void parserRules() {
        String routes = route("<MYRT_TITLE>Home</MYRT_TITLE>", point("A", "<MYRT_BY_WY_NO>2</MYRT_BY_WY_NO>")
                + point("B", "<MYRT_BY_WY_NO>2</MYRT_BY_WY_NO>") + point("C", "<MYRT_BY_WY_NO>1</MYRT_BY_WY_NO>"))
                + route("", point("D", "")) + route("<MYRT_TITLE>No points</MYRT_TITLE>", "");
        assertEquals(MyRouteConnector.RESULT_OK, parse("wgs", "3", routes));
        // The route without points is dropped, so two of three remain.
        assertEquals(2, list.size());
        List<FormItem> vias = receives(list.get(0));
        // Vias are sorted by number, and equal numbers keep their XML order: C (1), then A and B
        // (both 2).
        assertEquals("C", vias.get(0).name);
        assertEquals("A", vias.get(1).name);
        assertEquals("B", vias.get(2).name);
        // The untitled route gets no type.
        assertEquals(null, list.get(1).type);

        // A datum other than "wgs" returns an empty string and clears the list.
        assertEquals("", parse("tokyo", "3", routes));
        assertTrue(list.isEmpty());
        // A route count of 0 returns RESULT_OK with an empty list even though routes are present.
        assertEquals(MyRouteConnector.RESULT_OK, parse("wgs", "0", routes));
        assertTrue(list.isEmpty());
        assertEquals("", parse("wgs", "-1", routes));
        // A via number that is not a number returns "othreexception" as spelled here.
        assertEquals("othreexception", parse("wgs", "1", route("<MYRT_TITLE>T</MYRT_TITLE>", point("A", "<MYRT_BY_WY_NO>x</MYRT_BY_WY_NO>"))));
    }
}
