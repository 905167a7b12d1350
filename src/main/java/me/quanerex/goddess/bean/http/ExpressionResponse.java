/*
 * Holds the emoji list, each entry an image name and title string. It does not extend
 * HttpBaseResponse, so it carries nothing beyond this list.
 */
package me.quanerex.goddess.bean.http;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 表情response
 */
public class ExpressionResponse
        implements Serializable
{

    private ArrayList<Emojs> emojs;

    public ArrayList<Emojs> getEmojs()
    {
        return emojs;
    }

    public void setEmojs( ArrayList<Emojs> emojs )
    {
        this.emojs = emojs;
    }

    /**
     * Non-static inner class and Serializable; serializing one also writes its enclosing instance.
     */
    public class Emojs
            implements Serializable
    {

        private String image_title;
        private String image_name;

        public String getImage_name()
        {
            return image_name;
        }

        public void setImage_name( String image_name )
        {
            this.image_name = image_name;
        }

        public String getImage_title()
        {
            return image_title;
        }

        public void setImage_title( String image_title )
        {
            this.image_title = image_title;
        }
    }
}
