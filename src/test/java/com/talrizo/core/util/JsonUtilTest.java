/*
 * Checks JsonUtil. It parses server JSON into response beans while skipping fields the beans lack,
 * and returns null for malformed text. It also copies the shared properties of one bean type into
 * another type, in both directions.
 */
package com.talrizo.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedCommentBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.UsersResponseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void readsServerJsonWithFieldsTheBeanDoesNotHold() {
        // "newField" and "vipLevel" have no matching bean property, and parsing must still
        // succeed.
        UsersResponseBean r = JsonUtil.fromJsonString("{\"status\":\"1\",\"total\":7,\"newField\":{\"a\":1},"
                + "\"users\":[{\"id\":42,\"username\":\"ann\",\"vipLevel\":3}]}", UsersResponseBean.class);
        // A status of "1" counts as success.
        assertEquals(true, r.isSuccess());
        assertEquals(42L, r.getUsers().get(0).getId());
        assertEquals("ann", r.getUsers().get(0).getUsername());
        // Malformed JSON gives null instead of an exception.
        assertNull(JsonUtil.fromJsonString("{not json", UserBean.class));
    }

    @Test
    public void copyBeanCarriesSharedPropertiesBetweenBeanTypes() {
        CommentBean c = new CommentBean();
        c.setId(9);
        c.setComment("hi @bob");
        // extra holds a JSON array as a string, and getExtraObj parses it, so userId 5 is still
        // readable after the copy.
        c.setExtra("[{\"type\":1,\"loc\":3,\"len\":4,\"userId\":5}]");
        FeedCommentBean f = JsonUtil.copyBean(c, FeedCommentBean.class);
        // This gives the copy a property CommentBean lacks before it is copied back below.
        f.setFeedId(77);
        assertEquals(9L, f.getId());
        assertEquals("hi @bob", f.getComment());
        assertEquals(5L, f.getExtraObj().get(0).getUserId());
        // back to the base type: feedId is dropped, not an error
        assertEquals("hi @bob", JsonUtil.copyBean(f, CommentBean.class).getComment());
    }
}
