package com.seldevel.niduscontrol.values_data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class OutputEntry
{
    private int id;
    private String name;
    /** 1 = Yes ; 0 = No */
    private int invert;
    private int val;
    /** 1 = Yes ; 0 = No */
    private int alarm;
    private String lastUpdate;


    public OutputEntry(int id, String name, int invert, int val, int alarm, String lastUpdate)
    {
        this.id = id;
        this.name = name;
        this.invert = invert;
        this.val = val;
        this.alarm = alarm;
        this.lastUpdate = lastUpdate;
    }

    /**
     * Returns 0 only for HTTP 200 with a body of exactly "0". Returns -2 for HTTP 401. Returns -1
     * for any other status, any other body or any caught exception. A new client is built per call
     * and shut down in finally, even when the method returns early.
     */
    public int outputPOST(String ip, String user, String pass, String query)
    {
        //on va créer un httpClient pour faire notre requête
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // on va créée le "chemin" et la methode utilisée
        //ici on fais un POST, pour acceder au fichier setup
        HttpPost httpPost = new HttpPost("http://"+ip+"/setup.xml");
        //on va ajouter les identifiant dans le clien http (credential = identifiants), pour ce seul hôte
        Credentials creds = new UsernamePasswordCredentials(user, pass);
        // Credentials apply only to this URL's host and port; with no port in ip, getPort() is -1,
        // which AuthScope takes as any port.
        httpClient.getCredentialsProvider().setCredentials(
                new AuthScope(httpPost.getURI().getHost(), httpPost.getURI().getPort()),
                creds);
        //On va créer notre document
        //ici on va juste lancer une mise à jour d'XML, pas créer un nouveau setup
        try{httpPost.setEntity(new StringEntity(query));}
        catch(UnsupportedEncodingException e){e.printStackTrace();}
        // If the entity could not be built above, the request is still sent, without a body.
        try
        {
            HttpResponse response = httpClient.execute(httpPost);

            int status = response.getStatusLine().getStatusCode();
            String reason = response.getStatusLine().getReasonPhrase();
            Log.i("Http log","Status Code : " + status);
            Log.i("Http log","Reason phrase : " + reason);
            // 401 gets its own code, -2, so callers can tell a login failure from other errors.
            if(status == 401)
            {
                return -2;
            }
            else if(status == 200)
            {
                HttpEntity entity = response.getEntity();
                StringBuilder sb = new StringBuilder();

                // readLine strips line breaks, so "0" followed by a newline still counts as
                // success below.
                BufferedReader bReader = new BufferedReader(new InputStreamReader(entity.getContent()),65728);
                String line = null;
                while((line = bReader.readLine()) != null){
                    sb.append(line);
                }
                String rep = sb.toString();
                Log.d("Http log", rep);

                // Any other 200 body falls through to -1.
                if(rep.equals("0")) return 0;
            }
        }
        catch(ClientProtocolException e){e.printStackTrace();}
        catch(IOException e){e.printStackTrace();}
        catch(Exception e){e.printStackTrace();}
        finally{httpClient.getConnectionManager().shutdown();}

        // Reached for any status other than 200 or 401, an unexpected body, or a caught exception.
        return -1;
    }

    public int outputValPost(String ip, String id, String pass) {
        // Example: id 2 with val 1 gives
        // <Root><Setup><Outputs><Entry><ID>2</ID><Val>1</Val></Entry></Outputs></Setup></Root>.
        // The id parameter is passed on as the user name; this.id is what goes into the XML.
        String query = "<Root><Setup><Outputs><Entry>" +
                "<ID>"+ this.id +"</ID><Val>"+val+"</Val>" +
                "</Entry></Outputs></Setup></Root>";

        return outputPOST(ip, id, pass, query);
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getInvert()
    {
        return invert;
    }

    public int getVal()
    {
        return val;
    }

    public int getAlarm()
    {
        return alarm;
    }

    public String getLastUpdate()
    {
        return lastUpdate;
    }

    /**
     * Stored unchecked; this value is what the next outputValPost sends.
     */
    public void setVal(int val)
    {
        this.val = val;
    }
}
