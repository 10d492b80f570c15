package game;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Class to handle loading of advertising.<br>
 *
 */
final class AdLoader implements Runnable {
	
	/** The game screen in the context of which loading is done. */
	private final GameScreen owner;
	
	/** Constructor specifying the parent game screen.
	 * 
	 * @param owner the game screen in the context of which loading is done.
	 */
	AdLoader(GameScreen owner) {
		this.owner = owner;
	}
	
	/** Requests the ad description from the GAME-LINK address, splits its
	 * '~'-terminated fields and downloads the ad image.
	 */
	public final void run() {
		if (this.owner.adImage == null && !this.owner.adsDisabled) {
			this.owner.setAdState(0);
			
			String str = null;
			
			try {
				System.out.println("first url "+GameScreen.getMidlet(owner).getAppProperty("GAME-LINK"));
				str = this.owner.fetchText
				(GameScreen.getMidlet(owner).getAppProperty("GAME-LINK") + 
				 "?appname=" + 
				 GameScreen.getMidlet(owner).getAppProperty("GAME-NAME") + 
				 "&appversion=" + 
				 GameScreen.getMidlet(owner).getAppProperty("MIDlet-Version") + 
				 "&lastad=" + 
				 this.owner.adId);
				System.out.println("str url "+str);
					if(str!=null && str.trim().length()!=0)
					{
			this.owner.adResponse = str;

			if (!this.owner.adResponse.equals(" ")) {
				//Retrieve the ad id
				int i = 0;
				
				this.owner.adId = this.owner.adResponse.substring(i,this.owner.adResponse.indexOf('~', i));

				i = this.owner.adResponse.indexOf('~');

				this.owner.adName = this.owner.adResponse.substring(i + 1,this.owner.adResponse.indexOf(
						'~', i + 1));

				// Retrieve the ad image url
				i = this.owner.adResponse.indexOf('~', i + 1);

				this.owner.adImageUrl = this.owner.adResponse
						.substring(i + 1,
								this.owner.adResponse.indexOf('~', i + 1));

				i = this.owner.adResponse.indexOf('~', i + 1);

				this.owner.adLinkUrl = this.owner.adResponse
						.substring(i + 1,
								this.owner.adResponse.indexOf('~', i + 1));

				i = this.owner.adResponse.indexOf('~', i + 1);

				this.owner.adText = this.owner.adResponse
						.substring(i + 1,
								this.owner.adResponse.indexOf('~', i + 1));

				// Retrieve the update flag	
				i = this.owner.adResponse.indexOf('~', i + 1);

				this.owner.updateFlag = this.owner.adResponse
						.substring(i + 1,
								this.owner.adResponse.indexOf('~', i + 1));

				if (this.owner.updateFlag.equals("1")) {
					try {
						this.owner.updateImage = Image.createImage("/Update.png");
					} catch (Exception ex) {
					}
				}

				if (!this.owner.adLoaded) 
				{
					try 
					{																				
						this.owner.adConnection = (HttpConnection) Connector.open(this.owner.adImageUrl);

						if(this.owner.adConnection.getResponseCode() == HttpConnection.HTTP_OK)
						{						
							this.owner.adStream = this.owner.adConnection.openDataInputStream();	
							if(this.owner.adStream!=null) {
								this.owner.adImage = Image.createImage(this.owner.adStream);					
							}

							this.owner.setAdState(this.owner.adReadyState);
						}					
					}
					catch(Exception loadBannerErr) {
						System.out.println("Error In LoadIGAds : "+ loadBannerErr.toString());
					}					
					finally {
						// Closed on every path: after an error status or a failed image too.
						try {
							this.owner.adConnection.close();
							if (this.owner.adStream != null) {
								this.owner.adStream.close();
							}
						} catch (Exception closeErr) {
						}
					}
				}
				this.owner.adLoaded = true;
			}
				} // str not null end
			} catch (Exception ex) {System.out.println("Error : "+ex.toString());}
		}
	}
}
