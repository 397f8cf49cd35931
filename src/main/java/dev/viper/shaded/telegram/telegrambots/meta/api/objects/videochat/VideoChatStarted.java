package dev.viper.shaded.telegram.telegrambots.meta.api.objects.videochat;

import dev.viper.shaded.telegram.telegrambots.meta.api.interfaces.BotApiObject;
import lombok.Data;

/**
 * This object represents a service message about a video chat started in the chat. Currently holds no information.
 * <p>
 * Optional. Service message: video chat started
 */
@Data
public class VideoChatStarted implements BotApiObject {
}
