/*
 * Concrete ChatFactories subclass that adds one factory, building an AdRequest from a Scheduler
 * and an AdRepository.
 */
package app.di.providers;

import io.reactivex.Scheduler;

import ads.AdRequest;

import app.messaging.AdRepository;

public class ChatModule extends ChatFactories {

    AdRequest createSession(Scheduler preferences, AdRepository repository) {
        return new AdRequest(preferences, repository);
    }

}
