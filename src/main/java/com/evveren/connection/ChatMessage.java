/*
 * Wraps one received chat message and splits its text into tagged parts for display: 'L:' for
 * shown links, 'T:' for plain text, 'S:' for short uppercase symbols and 'E:' for emoticons. The
 * constructor scans URLs first and passes the text between them to parseText. It then appends all
 * emoticon parts and finally parses any trailing text. It also decides whether the message is
 * important; messages order by timestamp.
 */
package com.evveren.connection;

import com.fendafen.collection.XArray;
import com.fendafen.object.XDate;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMessage extends XObject {
    public XString sender = null;
    public XDate time = null;
    public ChatMember member = null;
    public XString message = null;
    public boolean isImportant = false;
    public XArray<XString> links = new XArray<XString>();
    public XArray<XString> parts = new XArray<XString>();
    
    private static final Pattern pattern = Pattern.compile("\\(?\\b(http://|https://|ftp://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");
    private static final Pattern emoticons =
        Pattern.compile("\\p{InEmoticons}");

    public ChatMessage(ChatHandler handler, ChatRoom room, XString messageSender, XDate messageTime, ChatMember messageMember, XString messageText){
        sender = messageSender;
        time = messageTime != null
            ? messageTime
            : new XDate();
        member = messageMember;
        message = messageText;
        // Own messages are never important. In a conference a message is important only if it
        // mentions the user's username, name or id; in other rooms every message from someone else
        // is important.
        isImportant = member != handler.user
            && (!room.isConference || (message.contains(handler.username) || message.contains(handler.user.name) || message.contains(handler.user.id)));

        Matcher match = pattern.matcher(message.toString());
        Matcher emoji = emoticons.matcher(message.toString());
        int last = 0;
        
        while(match.find()){
            String link = match.group();
            // Links containing 'dropbox' are not added to links and stay as 'T:' parts with any
            // parentheses kept.
            boolean show = !link.contains("dropbox");
            if(show && link.startsWith("(") && link.endsWith(")"))
                link = link.substring(1, link.length()-1);
            if(show)
                links.add(new XString(link));
            // The search starts at the end of the previous link, so a repeated link maps to
            // successive positions.
            int index = message.index(link, last);
            if(index > last)
                parseText(message.cut(last, index - last));
            // Remainder will continue from here.
            last = index + link.length();
            parts.add(new XString((show ? "L:" : "T:") + link));
        }

        // Emoticon parts are appended after all link and inter-link parts, not at their position
        // in the text.
        while(emoji.find()){
            String emoticon = emoji.group();
            parts.add(new XString("E:" + emoticon));
        }
        
        // The text after the last link, or the whole message when there is no link, is parsed
        // last.
        if(last < message.size())
            parseText(message.cut(last));
    }
    
    /**
     * Uppercase letters gather in block. A block that passes isSymbol at the next character
     * becomes an 'S:' part; otherwise it merges back into plain text. Example: 'buy IBM now'
     * yields 'T:buy ', 'S:IBM', then 'T: now'.
     */
    private void parseText(XString text){
        String part = "";
        String block = "";
        
        for(int i = 0; i < text.size(); i++){
            char c = text.get(i);
            if(isSymbolLetter(block, c)){
                block += c;
            }else if(isSymbol(block, c)){
                if(!part.isEmpty()){
                    // Reset part once we start and finish a symbol.
                    parts.add(new XString("T:" + part));
                    part = "";
                }
                parts.add(new XString("S:" + block));
                block = "";
                part += c;
            }else{
                part += block + c;
                block = "";
            }
        }
            
        // A trailing block that qualifies as a symbol stays separate and is emitted after the
        // remaining text; otherwise it joins the text.
        if(!isSymbol(block, ' ')){
            part += block;
            block = "";
        }
        
        if(!part.isEmpty())
            parts.add(new XString("T:" + part));
        if(!block.isEmpty())
            parts.add(new XString("S:" + block));
    }

    private boolean isSymbolLetter(String block, char c){
        // Only ASCII 'A' to 'Z' count as symbol letters.
        return !(c < 'A' || c > 'Z');
    }
    // A short uppercase word not followed by a lowercase letter.
    private boolean isSymbol(String block, char c){
        // Blocks of one to five letters qualify, except 'I' and 'US', and only before a character
        // that is not ASCII lowercase. So 'ABCDEF' stays text, and 'AB' followed by 'c' merges
        // into 'ABc'.
        return !block.isEmpty()
            && block.length() < 6
            && !block.equals("I")
            && !block.equals("US")
            && (c < 'a' || c > 'z');
    }

    @Override
    public int compare(Object object){
        // Orders messages by timestamp, so an ascending sort puts the earliest first.
        return time.getTimestamp() > ((ChatMessage)object).time.getTimestamp()
            ? 1
            : time.getTimestamp() < ((ChatMessage)object).time.getTimestamp()
            ? -1
            : 0;
    }
}
